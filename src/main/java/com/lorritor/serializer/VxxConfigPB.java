/*
 * Defines four protocol buffer message types for a serializer configuration, plus the file-level
 * descriptor data that links them to the protobuf reflection API. VxxSpec is the root: a required
 * version string and three repeated lists of VCardPolicy, VCalendarPolicy and VMessagePolicy
 * entries. Each policy has a required policy_name and optional settings that carry default values.
 * The outer static initializer parses the embedded schema and assigns one descriptor and one
 * accessor table per type; each message class calls internalForceInit from its static block so
 * that this happens first. A Builder owns one mutable message, and its setters write straight into
 * that message's fields; build hands the object itself to the caller. Parsing runs a tag loop in
 * each Builder, and serializing runs writeTo, which depends on the sizes cached by
 * getSerializedSize.
 */
package com.lorritor.serializer;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage.FieldAccessorTable;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.UnknownFieldSet;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Static holder that is never instantiated, because its constructor is private. Its state is the
 * file descriptor plus a descriptor and an accessor table for each message type, all assigned once
 * during class initialization.
 */
public final class VxxConfigPB {
  private VxxConfigPB() {}
  /**
   * The body is empty because no extensions are declared for these messages. Callers can still
   * pass any registry to the parseFrom overloads; unrecognized fields then go to the unknown-field
   * set.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
  }
  
  /**
   * Descriptor of message type index 0. The assigner in the static initializer fills it, and
   * VCardPolicy.getDescriptor returns it. It stays null until that initializer has run.
   */
  static com.google.protobuf.Descriptors.Descriptor
    vcardPolicyDescriptor;
  /**
   * Binds the VCardPolicy descriptor's fields to the class's accessor methods for reflective get,
   * set and merge. VCardPolicy.internalGetFieldAccessorTable returns it.
   */
  static 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      vcardPolicyAccessorTable;
  /**
   * Descriptor of message type index 1, which VCalendarPolicy.getDescriptor returns.
   */
  static com.google.protobuf.Descriptors.Descriptor
    vcalendarPolicyDescriptor;
  /**
   * Reflection table for VCalendarPolicy. Its name list has five entries, matching that message's
   * five fields.
   */
  static 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      vcalendarPolicyAccessorTable;
  /**
   * Descriptor of message type index 2, which VMessagePolicy.getDescriptor returns.
   */
  static com.google.protobuf.Descriptors.Descriptor
    vmessagePolicyDescriptor;
  /**
   * Reflection table for VMessagePolicy, which has three fields.
   */
  static 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      vmessagePolicyAccessorTable;
  /**
   * Descriptor of message type index 3, the root VxxSpec that contains the other three types as
   * repeated nested fields.
   */
  static com.google.protobuf.Descriptors.Descriptor
    vxxSpecDescriptor;
  /**
   * Reflection table for VxxSpec. It covers one singular string field and three repeated message
   * fields.
   */
  static 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      vxxSpecAccessorTable;
  
  /**
   * Calling a static method of this class runs its static initializer first, so callers outside
   * that initializer always get the assigned descriptor. The assigner itself calls this method
   * only after it has stored root.
   */
  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  /**
   * File-level descriptor, written once by the assigner. Every per-message descriptor below is
   * taken from its message type list.
   */
  static com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // The schema is embedded as a serialized file descriptor, split into string chunks joined with
    // +; the library reads each char as one byte. Changing these bytes changes what the reflection
    // API sees, but not the field handling written out in the classes below, so the two must
    // describe the same fields.
    java.lang.String[] descriptorData = {
      "\n\024PATH/vxxconfig.proto\022\nserializer\"\333\001\n" +
      "\013VCardPolicy\022\023\n\013policy_name\030\001 \002(\t\022\024\n\010es" +
      "c_char\030\002 \001(\t:\002;\\\022\025\n\nesc_encode\030\003 \001(\005:\0010" +
      "\022\035\n\017esc_singlefield\030\004 \001(\b:\004true\022(\n\024quot" +
      "ed_print_charset\030\005 \001(\t:\nISO-8859-1\022\036\n\017de" +
      "fault_charset\030\006 \001(\t:\005UTF-8\022!\n\023qp_begin_w" +
      "ith_blank\030\007 \001(\b:\004true\"\251\001\n\017VCalendarPolic" +
      "y\022\023\n\013policy_name\030\001 \002(\t\022\024\n\010esc_char\030\002 \001(" +
      "\t:\002;\\\022(\n\024quoted_print_charset\030\003 \001(\t:\nIS" +
      "O-8859-1\022\036\n\017default_charset\030\004 \001(\t:\005UTF-" +
      "8\022!\n\023qp_begin_with_blank\030\005 \001(\b:\004true\"\\\n" +
      "\016VMessagePolicy\022\023\n\013policy_name\030\001 \002(\t\022\032\n\014" +
      "has_x_nok_dt\030\002 \001(\b:\004true\022\031\n\013date_is_utc\030" +
      "\003 \001(\b:\004true\"\265\001\n\007VxxSpec\022\017\n\007version\030\001 \002(" +
      "\t\022-\n\014vcard_policy\030\002 \003(\0132\027.serializer.VCa" +
      "rdPolicy\0225\n\020vcalendar_policy\030\003 \003(\0132\033.ser" +
      "ializer.VCalendarPolicy\0223\n\017vmessage_poli" +
      "cy\030\004 \003(\0132\032.serializer.VMessagePolicyB(\n\031" +
      "com.acmevendor.serializerB\013VxxConfigPB"
    };
    // Callback that the library calls once it has parsed and linked the descriptor bytes. It
    // publishes the root and derives every per-message descriptor and accessor table from it.
    com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
      new com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner() {
        public com.google.protobuf.ExtensionRegistry assignDescriptors(
            com.google.protobuf.Descriptors.FileDescriptor root) {
          // This must come first, because the getDescriptor() calls just below read this field.
          descriptor = root;
          // Message types are listed in the order the schema declares them. Binding index 0 to
          // VCardPolicy only works while that order holds; a mismatch would pair a class with the
          // wrong field list.
          vcardPolicyDescriptor =
            getDescriptor().getMessageTypes().get(0);
          // The camel-case names must follow the descriptor's field order. The table finds
          // accessors by prefixing them, so "EscEncode" resolves to getEscEncode, hasEscEncode,
          // setEscEncode and clearEscEncode on the message and its Builder. Renaming any of those
          // methods breaks reflective access.
          vcardPolicyAccessorTable = new
            com.google.protobuf.GeneratedMessage.FieldAccessorTable(
              vcardPolicyDescriptor,
              new java.lang.String[] { "PolicyName", "EscChar", "EscEncode", "EscSinglefield", "QuotedPrintCharset", "DefaultCharset", "QpBeginWithBlank", },
              VxxConfigPB.VCardPolicy.class,
              VxxConfigPB.VCardPolicy.Builder.class);
          // Index 1 is bound to VCalendarPolicy.
          vcalendarPolicyDescriptor =
            getDescriptor().getMessageTypes().get(1);
          // There is no "EscEncode" or "EscSinglefield" here: this type has five fields, so its
          // list is shorter than the VCardPolicy list above.
          vcalendarPolicyAccessorTable = new
            com.google.protobuf.GeneratedMessage.FieldAccessorTable(
              vcalendarPolicyDescriptor,
              new java.lang.String[] { "PolicyName", "EscChar", "QuotedPrintCharset", "DefaultCharset", "QpBeginWithBlank", },
              VxxConfigPB.VCalendarPolicy.class,
              VxxConfigPB.VCalendarPolicy.Builder.class);
          // Index 2 is bound to VMessagePolicy.
          vmessagePolicyDescriptor =
            getDescriptor().getMessageTypes().get(2);
          // "HasXNokDt" gets the usual has prefix, which is why the class exposes hasHasXNokDt
          // alongside getHasXNokDt.
          vmessagePolicyAccessorTable = new
            com.google.protobuf.GeneratedMessage.FieldAccessorTable(
              vmessagePolicyDescriptor,
              new java.lang.String[] { "PolicyName", "HasXNokDt", "DateIsUtc", },
              VxxConfigPB.VMessagePolicy.class,
              VxxConfigPB.VMessagePolicy.Builder.class);
          // Index 3 is bound to the root type VxxSpec.
          vxxSpecDescriptor =
            getDescriptor().getMessageTypes().get(3);
          // For repeated fields such as "VcardPolicy", the table looks for list-style accessors:
          // getVcardPolicyList, getVcardPolicyCount, getVcardPolicy(int), addVcardPolicy and
          // clearVcardPolicy.
          vxxSpecAccessorTable = new
            com.google.protobuf.GeneratedMessage.FieldAccessorTable(
              vxxSpecDescriptor,
              new java.lang.String[] { "Version", "VcardPolicy", "VcalendarPolicy", "VmessagePolicy", },
              VxxConfigPB.VxxSpec.class,
              VxxConfigPB.VxxSpec.Builder.class);
          // Returning null tells the library that no extension registry is needed, which matches
          // the empty registerAllExtensions.
          return null;
        }
      };
    // Parses descriptorData and links it against an empty dependency array, since the schema
    // imports nothing. It then calls assigner, so all four descriptors and tables are set when the
    // static initializer finishes.
    com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
        }, assigner);
  }
  
  /**
   * The body does nothing. Each message class calls it from its static block, and invoking any
   * static method of VxxConfigPB first runs this class's static initializer, so descriptors exist
   * before a message type needs them.
   */
  public static void internalForceInit() {}
    /**
     * Calendar policy message with five fields, where only policy_name is required by
     * isInitialized. Instances are assembled by the nested Builder, which writes into the
     * package-private fields and the has-flags below.
     */
    public static final class VCalendarPolicy extends GeneratedMessage {
       /**
        * Field numbers become wire tags as (number << 3) | wireType. For this string field that
        * gives (1 << 3) | 2 = 10, the value matched in the parser's switch.
        */
       public static final int POLICY_NAME_FIELD_NUMBER = 1;
       /**
        * Has-flag: Builder setters set it and clear methods reset it. It decides whether writeTo
        * emits the field and whether isInitialized passes.
        */
       boolean policyNameSet;
       /**
        * Value returned while unset. getPolicyName returns "" even when hasPolicyName is false, so
        * callers must check the flag to tell empty from missing.
        */
       String policyName = "";
       public static final int ESC_CHAR_FIELD_NUMBER = 2;
       boolean escCharSet;
       /**
        * Default returned while escCharSet is false. clearEscChar restores it by reading the
        * default instance, which still holds this initializer value.
        */
       String escChar = ";\\";
       /**
        * Field 3 here, while the field of the same name in VCardPolicy is number 5. Field numbers
        * are per message type.
        */
       public static final int QUOTED_PRINT_CHARSET_FIELD_NUMBER = 3;
       boolean quotedPrintCharsetSet;
       /**
        * Default charset name, returned until a value is set.
        */
       String quotedPrintCharset = "ISO-8859-1";
       public static final int DEFAULT_CHARSET_FIELD_NUMBER = 4;
       boolean defaultCharsetSet;
       /**
        * Default returned until setDefaultCharset is called.
        */
       String defaultCharset = "UTF-8";
       public static final int QP_BEGIN_WITH_BLANK_FIELD_NUMBER = 5;
       boolean qpBeginWithBlankSet;
       /**
        * Defaults to true. clearQpBeginWithBlank writes the literal true instead of reading the
        * default instance, so both places must change together.
        */
       boolean qpBeginWithBlank = true;
       /**
        * One shared empty instance, built with the no-init constructor. Builder.mergeFrom compares
        * against it by identity to skip no-op merges. It must never be modified, because every
        * getDefaultInstance caller shares it.
        */
       private static final VxxConfigPB.VCalendarPolicy DEFAULT_INSTANCE = new VxxConfigPB.VCalendarPolicy(true);
       /**
        * Cached encoded length, where -1 means not yet computed. Nothing here resets it after it
        * is set, so it stays correct only while the instance no longer changes, which holds once
        * build has handed it off.
        */
       private int memoizedSize;

       /**
        * Has no body, so calling it from the constructor and from the static block changes no
        * state. Defaults come from the field initializers instead.
        */
       private void initFields() {
       }

       /**
        * Used for DEFAULT_INSTANCE. The boolean just gives it a different signature from the
        * package-private constructor, and it skips initFields.
        */
       private VCalendarPolicy(boolean noInit) {
          this.memoizedSize = -1;
       }

       /**
        * Returns the same object on every call, so == against it is reliable.
        */
       public static VxxConfigPB.VCalendarPolicy getDefaultInstance() {
          return DEFAULT_INSTANCE;
       }

       public VxxConfigPB.VCalendarPolicy getDefaultInstanceForType() {
          return DEFAULT_INSTANCE;
       }

       /**
        * Stays null until VxxConfigPB's static initializer has run; this class's static block
        * calls internalForceInit to make sure it has.
        */
       public static final Descriptor getDescriptor() {
          return VxxConfigPB.vcalendarPolicyDescriptor;
       }

       /**
        * The GeneratedMessage base class uses this table for reflective field access, equality and
        * printing.
        */
       protected FieldAccessorTable internalGetFieldAccessorTable() {
          return VxxConfigPB.vcalendarPolicyAccessorTable;
       }

       /**
        * Reached from Builder.create and Builder.clear. Each call yields a fresh instance with
        * every has-flag false and memoizedSize at -1.
        */
       VCalendarPolicy() {
          this.memoizedSize = -1;
          this.initFields();
       }

       /**
        * Reports only the flag. The value stays readable through getPolicyName either way.
        */
       public boolean hasPolicyName() {
          return this.policyNameSet;
       }

       public String getPolicyName() {
          return this.policyName;
       }

       /**
        * True after setEscChar or after parsing tag 18, even if the stored value equals the
        * default.
        */
       public boolean hasEscChar() {
          return this.escCharSet;
       }

       public String getEscChar() {
          return this.escChar;
       }

       /**
        * This flag and getQuotedPrintCharset work as a pair: unset means the getter returns the
        * initializer default.
        */
       public boolean hasQuotedPrintCharset() {
          return this.quotedPrintCharsetSet;
       }

       public String getQuotedPrintCharset() {
          return this.quotedPrintCharset;
       }

       /**
        * The flag is cleared by clearDefaultCharset and also when Builder.clear swaps in a fresh
        * instance.
        */
       public boolean hasDefaultCharset() {
          return this.defaultCharsetSet;
       }

       public String getDefaultCharset() {
          return this.defaultCharset;
       }

       /**
        * The boolean field has its own flag, because an unset false and an explicit false cannot
        * be told apart from the value alone.
        */
       public boolean hasQpBeginWithBlank() {
          return this.qpBeginWithBlankSet;
       }

       public boolean getQpBeginWithBlank() {
          return this.qpBeginWithBlank;
       }

       /**
        * Only policy_name is required here. A message without it fails this check, so build throws
        * and parseFrom raises InvalidProtocolBufferException, while buildPartial still returns it.
        */
       public final boolean isInitialized() {
          return this.policyNameSet;
       }

       /**
        * Emits set fields in ascending field number, then the unknown fields. No length prefix is
        * written; the caller or parent adds one if needed.
        */
       public void writeTo(CodedOutputStream output) throws IOException {
          // The return value is dropped. The call fills memoizedSize, so a later size query, such
          // as the length prefix a parent writes before this body, reuses the cached count.
          this.getSerializedSize();
          // Fields are written only when flagged, even if the value equals the default. For
          // example, setQpBeginWithBlank(true) still costs two bytes: tag 40, then value 1.
          if(this.hasPolicyName()) {
             output.writeString(1, this.getPolicyName());
          }

          if(this.hasEscChar()) {
             output.writeString(2, this.getEscChar());
          }

          if(this.hasQuotedPrintCharset()) {
             output.writeString(3, this.getQuotedPrintCharset());
          }

          if(this.hasDefaultCharset()) {
             output.writeString(4, this.getDefaultCharset());
          }

          if(this.hasQpBeginWithBlank()) {
             output.writeBool(5, this.getQpBeginWithBlank());
          }

          // Unknown fields collected while parsing are written back after the known ones, so a
          // parse-then-write round trip keeps data that this schema does not name.
          this.getUnknownFields().writeTo(output);
       }

       /**
        * Sums each set field's tag, length and payload. Example: policy_name "cal" plus
        * qp_begin_with_blank true gives computeStringSize(1,"cal") = 1 + 1 + 3 = 5 and
        * computeBoolSize(5,true) = 2, so 7 in total plus any unknown fields.
        */
       public int getSerializedSize() {
          int size = this.memoizedSize;
          // -1 is the only "not computed" marker. A computed size of 0, when nothing is set, is
          // cached as well.
          if(size != -1) {
             return size;
          } else {
             size = 0;
             if(this.hasPolicyName()) {
                size += CodedOutputStream.computeStringSize(1, this.getPolicyName());
             }

             if(this.hasEscChar()) {
                size += CodedOutputStream.computeStringSize(2, this.getEscChar());
             }

             if(this.hasQuotedPrintCharset()) {
                size += CodedOutputStream.computeStringSize(3, this.getQuotedPrintCharset());
             }

             if(this.hasDefaultCharset()) {
                size += CodedOutputStream.computeStringSize(4, this.getDefaultCharset());
             }

             if(this.hasQpBeginWithBlank()) {
                size += CodedOutputStream.computeBoolSize(5, this.getQpBeginWithBlank());
             }

             size += this.getUnknownFields().getSerializedSize();
             // The cache is written before returning. writeTo and parent messages rely on later
             // calls returning this same value.
             this.memoizedSize = size;
             return size;
          }
       }

       /**
        * The base builder's mergeFrom overloads wrap the input and end in the tag loop in
        * Builder.mergeFrom(CodedInputStream, ExtensionRegistryLite). buildChecked then rejects a
        * result that lacks policy_name.
        */
       public static VxxConfigPB.VCalendarPolicy parseFrom(ByteString data) throws InvalidProtocolBufferException {
          return ((VxxConfigPB.VCalendarPolicy.Builder)newBuilder().mergeFrom(data)).buildChecked();
       }

       /**
        * The registry is passed through to the tag loop, where it only takes part in
        * parseUnknownField.
        */
       public static VxxConfigPB.VCalendarPolicy parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
          return ((VxxConfigPB.VCalendarPolicy.Builder)newBuilder().mergeFrom(data, extensionRegistry)).buildChecked();
       }

       /**
        * Parses the whole array as one message; trailing bytes are read as more fields, not
        * ignored.
        */
       public static VxxConfigPB.VCalendarPolicy parseFrom(byte[] data) throws InvalidProtocolBufferException {
          return ((VxxConfigPB.VCalendarPolicy.Builder)newBuilder().mergeFrom(data)).buildChecked();
       }

       public static VxxConfigPB.VCalendarPolicy parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
          return ((VxxConfigPB.VCalendarPolicy.Builder)newBuilder().mergeFrom(data, extensionRegistry)).buildChecked();
       }

       /**
        * Reads the stream to its end with no length prefix. To store several messages on one
        * stream, use parseDelimitedFrom.
        */
       public static VxxConfigPB.VCalendarPolicy parseFrom(InputStream input) throws IOException {
          return ((VxxConfigPB.VCalendarPolicy.Builder)newBuilder().mergeFrom(input)).buildChecked();
       }

       public static VxxConfigPB.VCalendarPolicy parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
          return ((VxxConfigPB.VCalendarPolicy.Builder)newBuilder().mergeFrom(input, extensionRegistry)).buildChecked();
       }

       /**
        * Reads a varint length and then that many bytes. Returns null when mergeDelimitedFrom
        * reports false, meaning the stream ended before a message started.
        */
       public static VxxConfigPB.VCalendarPolicy parseDelimitedFrom(InputStream input) throws IOException {
          VxxConfigPB.VCalendarPolicy.Builder builder = newBuilder();
          return builder.mergeDelimitedFrom(input)?builder.buildChecked():null;
       }

       public static VxxConfigPB.VCalendarPolicy parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
          VxxConfigPB.VCalendarPolicy.Builder builder = newBuilder();
          return builder.mergeDelimitedFrom(input, extensionRegistry)?builder.buildChecked():null;
       }

       /**
        * The cast is needed because the inherited mergeFrom overload is declared with the base
        * builder type.
        */
       public static VxxConfigPB.VCalendarPolicy parseFrom(CodedInputStream input) throws IOException {
          return ((VxxConfigPB.VCalendarPolicy.Builder)newBuilder().mergeFrom(input)).buildChecked();
       }

       /**
        * No cast is needed: this mergeFrom overload is declared on Builder itself with the
        * concrete return type.
        */
       public static VxxConfigPB.VCalendarPolicy parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
          return newBuilder().mergeFrom(input, extensionRegistry).buildChecked();
       }

       /**
        * Each call returns an independent builder that owns its own fresh instance.
        */
       public static VxxConfigPB.VCalendarPolicy.Builder newBuilder() {
          return VxxConfigPB.VCalendarPolicy.Builder.create();
       }

       public VxxConfigPB.VCalendarPolicy.Builder newBuilderForType() {
          return newBuilder();
       }

       /**
        * Copies only the fields that are set on prototype, so its has-flags carry over and unset
        * fields stay unset.
        */
       public static VxxConfigPB.VCalendarPolicy.Builder newBuilder(VxxConfigPB.VCalendarPolicy prototype) {
          return newBuilder().mergeFrom(prototype);
       }

       /**
        * Leaves this message untouched. Changes go to a separate instance held by the new builder.
        */
       public VxxConfigPB.VCalendarPolicy.Builder toBuilder() {
          return newBuilder(this);
       }

       static {
          // Runs VxxConfigPB's static initializer before any reflective use of this class.
          // DEFAULT_INSTANCE, declared above, is constructed before this block, since static
          // initializers run in textual order.
          VxxConfigPB.internalForceInit();
          DEFAULT_INSTANCE.initFields();
       }

      /**
       * Holds exactly one VCalendarPolicy and writes setter values straight into its fields. build
       * returns that object itself rather than a copy, which leaves the builder spent.
       */
      public static final class Builder extends GeneratedMessage.Builder {
         /**
          * Non-null while the builder is usable. buildPartial sets it to null after handing the
          * message off.
          */
         private VxxConfigPB.VCalendarPolicy policy;

         /**
          * Private, so construction goes through create, which guarantees policy starts out
          * non-null.
          */
         private Builder() {
         }

         static VxxConfigPB.VCalendarPolicy.Builder create() {
            VxxConfigPB.VCalendarPolicy.Builder builder = new VxxConfigPB.VCalendarPolicy.Builder();
            builder.policy = new VxxConfigPB.VCalendarPolicy();
            return builder;
         }

         /**
          * The base class reads this for reflective setters and for storing unknown fields on the
          * message being built.
          */
         protected VxxConfigPB.VCalendarPolicy internalGetResult() {
            return this.policy;
         }

         /**
          * Discards everything set so far, unknown fields included, by replacing the instance.
          * After build, policy is null and this throws.
          */
         public VxxConfigPB.VCalendarPolicy.Builder clear() {
            if(this.policy == null) {
               throw new IllegalStateException("Cannot call clear() after build().");
            } else {
               this.policy = new VxxConfigPB.VCalendarPolicy();
               return this;
            }
         }

         /**
          * Copies the set fields into a new builder, so the two builders never share a mutable
          * instance.
          */
         public VxxConfigPB.VCalendarPolicy.Builder clone() {
            return create().mergeFrom(this.policy);
         }

         public Descriptor getDescriptorForType() {
            return VxxConfigPB.VCalendarPolicy.getDescriptor();
         }

         public VxxConfigPB.VCalendarPolicy getDefaultInstanceForType() {
            return VxxConfigPB.VCalendarPolicy.getDefaultInstance();
         }

         /**
          * Delegates to the message's check, so it is true exactly when policy_name has been set.
          */
         public boolean isInitialized() {
            return this.policy.isInitialized();
         }

         /**
          * When the builder is already spent, policy is null and the check is skipped.
          * buildPartial then reports the reuse with IllegalStateException instead of a
          * NullPointerException from isInitialized.
          */
         public VxxConfigPB.VCalendarPolicy build() {
            if(this.policy != null && !this.isInitialized()) {
               throw newUninitializedMessageException(this.policy);
            } else {
               return this.buildPartial();
            }
         }

         /**
          * Same rule as build, but raised as the checked parse exception, so every parseFrom path
          * reports a missing policy_name the same way.
          */
         final VxxConfigPB.VCalendarPolicy buildChecked() throws InvalidProtocolBufferException {
            if(!this.isInitialized()) {
               throw newUninitializedMessageException(this.policy).asInvalidProtocolBufferException();
            } else {
               return this.buildPartial();
            }
         }

         /**
          * Hands off the instance and nulls the field, so setters on this builder cannot alter the
          * returned message. A second build or buildPartial throws.
          */
         public VxxConfigPB.VCalendarPolicy buildPartial() {
            if(this.policy == null) {
               throw new IllegalStateException("build() has already been called on this Builder.");
            } else {
               VxxConfigPB.VCalendarPolicy result = this.policy;
               this.policy = null;
               return result;
            }
         }

         /**
          * A same-type message is merged field by field below. Any other Message goes through the
          * base class's descriptor-driven merge.
          */
         public VxxConfigPB.VCalendarPolicy.Builder mergeFrom(Message other) {
            if(other instanceof VxxConfigPB.VCalendarPolicy) {
               return this.mergeFrom((VxxConfigPB.VCalendarPolicy)other);
            } else {
               super.mergeFrom(other);
               return this;
            }
         }

         /**
          * Fields set in other overwrite ours; fields unset in other leave ours as they are.
          * Example: ours has policy_name "a" and default_charset "UTF-16", other has only
          * policy_name "b"; the result is "b" with "UTF-16" kept.
          */
         public VxxConfigPB.VCalendarPolicy.Builder mergeFrom(VxxConfigPB.VCalendarPolicy other) {
            // An identity check, not equals: a different instance with nothing set still runs
            // through the steps below and simply copies nothing.
            if(other == VxxConfigPB.VCalendarPolicy.getDefaultInstance()) {
               return this;
            } else {
               if(other.hasPolicyName()) {
                  this.setPolicyName(other.getPolicyName());
               }

               if(other.hasEscChar()) {
                  this.setEscChar(other.getEscChar());
               }

               if(other.hasQuotedPrintCharset()) {
                  this.setQuotedPrintCharset(other.getQuotedPrintCharset());
               }

               if(other.hasDefaultCharset()) {
                  this.setDefaultCharset(other.getDefaultCharset());
               }

               if(other.hasQpBeginWithBlank()) {
                  this.setQpBeginWithBlank(other.getQpBeginWithBlank());
               }

               // Unknown fields from both sides are combined instead of being replaced.
               this.mergeUnknownFields(other.getUnknownFields());
               return this;
            }
         }

         /**
          * Reads tags until the end of input or an end-group tag. It starts from the builder's
          * existing unknown fields, so successive merges accumulate them.
          */
         public VxxConfigPB.VCalendarPolicy.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder(this.getUnknownFields());

            while(true) {
               // A tag packs the field number with the wire type in its low three bits. readTag
               // returns 0 at the end of input, which the case below handles.
               int tag = input.readTag();
               switch(tag) {
               case 0:
                  this.setUnknownFields(unknownFields.build());
                  return this;
               default:
                  // Tags this schema does not name, including a known number with the wrong wire
                  // type (for example 8, field 1 as a varint), are stored in unknownFields. False
                  // means an end-group tag was read, which ends this message.
                  if(!this.parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                     this.setUnknownFields(unknownFields.build());
                     return this;
                  }
                  break;
               // 10 = (1 << 3) | 2, a length-delimited string. If the field appears twice, the
               // later value wins, because the setter overwrites.
               case 10:
                  this.setPolicyName(input.readString());
                  break;
               // 18 = (2 << 3) | 2.
               case 18:
                  this.setEscChar(input.readString());
                  break;
               // 26 = (3 << 3) | 2.
               case 26:
                  this.setQuotedPrintCharset(input.readString());
                  break;
               // 34 = (4 << 3) | 2.
               case 34:
                  this.setDefaultCharset(input.readString());
                  break;
               // 40 = (5 << 3) | 0, a varint bool. As the last case it needs no break; control
               // leaves the switch and the loop reads the next tag.
               case 40:
                  this.setQpBeginWithBlank(input.readBool());
               }
            }
         }

         public boolean hasPolicyName() {
            return this.policy.hasPolicyName();
         }

         public String getPolicyName() {
            return this.policy.getPolicyName();
         }

         /**
          * null is rejected before any state changes, so a failed call leaves both the flag and
          * the value as they were.
          */
         public VxxConfigPB.VCalendarPolicy.Builder setPolicyName(String value) {
            if(value == null) {
               throw new NullPointerException();
            } else {
               this.policy.policyNameSet = true;
               this.policy.policyName = value;
               return this;
            }
         }

         /**
          * Marks the field unset and restores "" from the default instance, so writeTo stops
          * emitting it and isInitialized turns false again.
          */
         public VxxConfigPB.VCalendarPolicy.Builder clearPolicyName() {
            this.policy.policyNameSet = false;
            this.policy.policyName = VxxConfigPB.VCalendarPolicy.getDefaultInstance().getPolicyName();
            return this;
         }

         public boolean hasEscChar() {
            return this.policy.hasEscChar();
         }

         public String getEscChar() {
            return this.policy.getEscChar();
         }

         /**
          * Any non-null string is accepted as is, with no length check.
          */
         public VxxConfigPB.VCalendarPolicy.Builder setEscChar(String value) {
            if(value == null) {
               throw new NullPointerException();
            } else {
               this.policy.escCharSet = true;
               this.policy.escChar = value;
               return this;
            }
         }

         /**
          * The field falls back to the default instance's value, so getEscChar returns the
          * initializer default again.
          */
         public VxxConfigPB.VCalendarPolicy.Builder clearEscChar() {
            this.policy.escCharSet = false;
            this.policy.escChar = VxxConfigPB.VCalendarPolicy.getDefaultInstance().getEscChar();
            return this;
         }

         public boolean hasQuotedPrintCharset() {
            return this.policy.hasQuotedPrintCharset();
         }

         public String getQuotedPrintCharset() {
            return this.policy.getQuotedPrintCharset();
         }

         /**
          * Stored without validation; nothing here checks that the name is a real charset.
          */
         public VxxConfigPB.VCalendarPolicy.Builder setQuotedPrintCharset(String value) {
            if(value == null) {
               throw new NullPointerException();
            } else {
               this.policy.quotedPrintCharsetSet = true;
               this.policy.quotedPrintCharset = value;
               return this;
            }
         }

         /**
          * Resets both the flag and the value, the same pattern as clearEscChar.
          */
         public VxxConfigPB.VCalendarPolicy.Builder clearQuotedPrintCharset() {
            this.policy.quotedPrintCharsetSet = false;
            this.policy.quotedPrintCharset = VxxConfigPB.VCalendarPolicy.getDefaultInstance().getQuotedPrintCharset();
            return this;
         }

         public boolean hasDefaultCharset() {
            return this.policy.hasDefaultCharset();
         }

         public String getDefaultCharset() {
            return this.policy.getDefaultCharset();
         }

         /**
          * Also unvalidated. Once set, the value is serialized even if it matches the default.
          */
         public VxxConfigPB.VCalendarPolicy.Builder setDefaultCharset(String value) {
            if(value == null) {
               throw new NullPointerException();
            } else {
               this.policy.defaultCharsetSet = true;
               this.policy.defaultCharset = value;
               return this;
            }
         }

         /**
          * Marks the field unset and restores the default instance's value.
          */
         public VxxConfigPB.VCalendarPolicy.Builder clearDefaultCharset() {
            this.policy.defaultCharsetSet = false;
            this.policy.defaultCharset = VxxConfigPB.VCalendarPolicy.getDefaultInstance().getDefaultCharset();
            return this;
         }

         public boolean hasQpBeginWithBlank() {
            return this.policy.hasQpBeginWithBlank();
         }

         public boolean getQpBeginWithBlank() {
            return this.policy.getQpBeginWithBlank();
         }

         /**
          * A primitive value, so there is no null check. Calling with true still sets the flag and
          * makes the field count as present.
          */
         public VxxConfigPB.VCalendarPolicy.Builder setQpBeginWithBlank(boolean value) {
            this.policy.qpBeginWithBlankSet = true;
            this.policy.qpBeginWithBlank = value;
            return this;
         }

         /**
          * Writes the literal true rather than reading the default instance. It must stay in step
          * with the field initializer above.
          */
         public VxxConfigPB.VCalendarPolicy.Builder clearQpBeginWithBlank() {
            this.policy.qpBeginWithBlankSet = false;
            this.policy.qpBeginWithBlank = true;
            return this;
         }
      }
    }
    /**
     * Card policy message with seven fields and policy_name required. Compared with
     * VCalendarPolicy it adds esc_encode (field 3) and esc_singlefield (field 4), which moves the
     * charset and blank fields to numbers 5–7, so same-named fields use different tags in the two
     * types.
     */
    public static final class VCardPolicy extends GeneratedMessage {
       public static final int POLICY_NAME_FIELD_NUMBER = 1;
       boolean policyNameSet;
       /**
        * "" while unset. hasPolicyName tells an explicit empty name from a missing one.
        */
       String policyName = "";
       public static final int ESC_CHAR_FIELD_NUMBER = 2;
       boolean escCharSet;
       /**
        * Default returned while escCharSet is false. clearEscChar restores it from the default
        * instance.
        */
       String escChar = ";\\";
       public static final int ESC_ENCODE_FIELD_NUMBER = 3;
       boolean escEncodeSet;
       /**
        * int32 field with default 0. Negative values are allowed and encode as ten-byte varints.
        */
       int escEncode = 0;
       public static final int ESC_SINGLEFIELD_FIELD_NUMBER = 4;
       boolean escSinglefieldSet;
       /**
        * Defaults to true. clearEscSinglefield writes the literal true back.
        */
       boolean escSinglefield = true;
       public static final int QUOTED_PRINT_CHARSET_FIELD_NUMBER = 5;
       boolean quotedPrintCharsetSet;
       /**
        * Field 5 in this type, tag 42.
        */
       String quotedPrintCharset = "ISO-8859-1";
       public static final int DEFAULT_CHARSET_FIELD_NUMBER = 6;
       boolean defaultCharsetSet;
       /**
        * Field 6 in this type, tag 50.
        */
       String defaultCharset = "UTF-8";
       public static final int QP_BEGIN_WITH_BLANK_FIELD_NUMBER = 7;
       boolean qpBeginWithBlankSet;
       /**
        * Field 7 in this type, tag 56. Default true.
        */
       boolean qpBeginWithBlank = true;
       /**
        * Shared empty instance. The identity check in Builder.mergeFrom relies on it never
        * changing.
        */
       private static final VxxConfigPB.VCardPolicy DEFAULT_INSTANCE = new VxxConfigPB.VCardPolicy(true);
       /**
        * -1 until getSerializedSize runs once, then fixed for the life of the instance.
        */
       private int memoizedSize;

       private void initFields() {
       }

       /**
        * Skips initFields. It exists only to build DEFAULT_INSTANCE during class initialization.
        */
       private VCardPolicy(boolean noInit) {
          this.memoizedSize = -1;
       }

       public static VxxConfigPB.VCardPolicy getDefaultInstance() {
          return DEFAULT_INSTANCE;
       }

       public VxxConfigPB.VCardPolicy getDefaultInstanceForType() {
          return DEFAULT_INSTANCE;
       }

       /**
        * Depends on VxxConfigPB having assigned vcardPolicyDescriptor, which the static block
        * below guarantees.
        */
       public static final Descriptor getDescriptor() {
          return VxxConfigPB.vcardPolicyDescriptor;
       }

       protected FieldAccessorTable internalGetFieldAccessorTable() {
          return VxxConfigPB.vcardPolicyAccessorTable;
       }

       /**
        * A fresh instance with all seven flags false, used by Builder.create and Builder.clear.
        */
       VCardPolicy() {
          this.memoizedSize = -1;
          this.initFields();
       }

       public boolean hasPolicyName() {
          return this.policyNameSet;
       }

       public String getPolicyName() {
          return this.policyName;
       }

       public boolean hasEscChar() {
          return this.escCharSet;
       }

       public String getEscChar() {
          return this.escChar;
       }

       /**
        * Presence flag for the int field, so an explicit 0 can be told apart from the default 0.
        */
       public boolean hasEscEncode() {
          return this.escEncodeSet;
       }

       public int getEscEncode() {
          return this.escEncode;
       }

       /**
        * Presence flag for esc_singlefield. getEscSinglefield returns true while this is false.
        */
       public boolean hasEscSinglefield() {
          return this.escSinglefieldSet;
       }

       public boolean getEscSinglefield() {
          return this.escSinglefield;
       }

       public boolean hasQuotedPrintCharset() {
          return this.quotedPrintCharsetSet;
       }

       public String getQuotedPrintCharset() {
          return this.quotedPrintCharset;
       }

       public boolean hasDefaultCharset() {
          return this.defaultCharsetSet;
       }

       public String getDefaultCharset() {
          return this.defaultCharset;
       }

       public boolean hasQpBeginWithBlank() {
          return this.qpBeginWithBlankSet;
       }

       public boolean getQpBeginWithBlank() {
          return this.qpBeginWithBlank;
       }

       /**
        * Same rule as the other policies: only the policy_name flag is checked.
        */
       public final boolean isInitialized() {
          return this.policyNameSet;
       }

       /**
        * Writes flagged fields in field-number order 1 through 7, then the unknown fields.
        */
       public void writeTo(CodedOutputStream output) throws IOException {
          // Caches memoizedSize before writing, so a parent's computeMessageSize and this body use
          // one count.
          this.getSerializedSize();
          if(this.hasPolicyName()) {
             output.writeString(1, this.getPolicyName());
          }

          if(this.hasEscChar()) {
             output.writeString(2, this.getEscChar());
          }

          // Written whenever flagged, so setEscEncode(0) still costs two bytes, tag 24 and value
          // 0.
          if(this.hasEscEncode()) {
             output.writeInt32(3, this.getEscEncode());
          }

          if(this.hasEscSinglefield()) {
             output.writeBool(4, this.getEscSinglefield());
          }

          if(this.hasQuotedPrintCharset()) {
             output.writeString(5, this.getQuotedPrintCharset());
          }

          if(this.hasDefaultCharset()) {
             output.writeString(6, this.getDefaultCharset());
          }

          if(this.hasQpBeginWithBlank()) {
             output.writeBool(7, this.getQpBeginWithBlank());
          }

          // Re-emits the fields collected in unknownFields while parsing.
          this.getUnknownFields().writeTo(output);
       }

       /**
        * Example: policy_name "v" and esc_encode 2 give (1 + 1 + 1) + (1 + 1) = 5 bytes. With
        * esc_encode -1 the second term becomes 1 + 10 = 11, for 14 in total.
        */
       public int getSerializedSize() {
          int size = this.memoizedSize;
          if(size != -1) {
             return size;
          } else {
             size = 0;
             if(this.hasPolicyName()) {
                size += CodedOutputStream.computeStringSize(1, this.getPolicyName());
             }

             if(this.hasEscChar()) {
                size += CodedOutputStream.computeStringSize(2, this.getEscChar());
             }

             if(this.hasEscEncode()) {
                // computeInt32Size sign-extends negatives, so any negative value costs 10 payload
                // bytes plus the tag.
                size += CodedOutputStream.computeInt32Size(3, this.getEscEncode());
             }

             if(this.hasEscSinglefield()) {
                size += CodedOutputStream.computeBoolSize(4, this.getEscSinglefield());
             }

             if(this.hasQuotedPrintCharset()) {
                size += CodedOutputStream.computeStringSize(5, this.getQuotedPrintCharset());
             }

             if(this.hasDefaultCharset()) {
                size += CodedOutputStream.computeStringSize(6, this.getDefaultCharset());
             }

             if(this.hasQpBeginWithBlank()) {
                size += CodedOutputStream.computeBoolSize(7, this.getQpBeginWithBlank());
             }

             size += this.getUnknownFields().getSerializedSize();
             // Stored so that writeTo and any parent reuse it rather than summing again.
             this.memoizedSize = size;
             return size;
          }
       }

       /**
        * The tag loop fills a new builder, then buildChecked raises InvalidProtocolBufferException
        * if policy_name never arrived.
        */
       public static VxxConfigPB.VCardPolicy parseFrom(ByteString data) throws InvalidProtocolBufferException {
          return ((VxxConfigPB.VCardPolicy.Builder)newBuilder().mergeFrom(data)).buildChecked();
       }

       public static VxxConfigPB.VCardPolicy parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
          return ((VxxConfigPB.VCardPolicy.Builder)newBuilder().mergeFrom(data, extensionRegistry)).buildChecked();
       }

       /**
        * The whole array is one message; appended bytes are parsed as more fields.
        */
       public static VxxConfigPB.VCardPolicy parseFrom(byte[] data) throws InvalidProtocolBufferException {
          return ((VxxConfigPB.VCardPolicy.Builder)newBuilder().mergeFrom(data)).buildChecked();
       }

       public static VxxConfigPB.VCardPolicy parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
          return ((VxxConfigPB.VCardPolicy.Builder)newBuilder().mergeFrom(data, extensionRegistry)).buildChecked();
       }

       public static VxxConfigPB.VCardPolicy parseFrom(InputStream input) throws IOException {
          return ((VxxConfigPB.VCardPolicy.Builder)newBuilder().mergeFrom(input)).buildChecked();
       }

       public static VxxConfigPB.VCardPolicy parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
          return ((VxxConfigPB.VCardPolicy.Builder)newBuilder().mergeFrom(input, extensionRegistry)).buildChecked();
       }

       /**
        * Returns null at a clean end of stream, and otherwise throws if the length-prefixed bytes
        * lack policy_name.
        */
       public static VxxConfigPB.VCardPolicy parseDelimitedFrom(InputStream input) throws IOException {
          VxxConfigPB.VCardPolicy.Builder builder = newBuilder();
          return builder.mergeDelimitedFrom(input)?builder.buildChecked():null;
       }

       public static VxxConfigPB.VCardPolicy parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
          VxxConfigPB.VCardPolicy.Builder builder = newBuilder();
          return builder.mergeDelimitedFrom(input, extensionRegistry)?builder.buildChecked():null;
       }

       public static VxxConfigPB.VCardPolicy parseFrom(CodedInputStream input) throws IOException {
          return ((VxxConfigPB.VCardPolicy.Builder)newBuilder().mergeFrom(input)).buildChecked();
       }

       /**
        * Uses the concrete Builder.mergeFrom overload, so no cast is needed.
        */
       public static VxxConfigPB.VCardPolicy parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
          return newBuilder().mergeFrom(input, extensionRegistry).buildChecked();
       }

       public static VxxConfigPB.VCardPolicy.Builder newBuilder() {
          return VxxConfigPB.VCardPolicy.Builder.create();
       }

       /**
        * Returns a fresh, independent builder that does not depend on this instance's contents.
        */
       public VxxConfigPB.VCardPolicy.Builder newBuilderForType() {
          return newBuilder();
       }

       /**
        * Seeds a builder with only the fields flagged in prototype.
        */
       public static VxxConfigPB.VCardPolicy.Builder newBuilder(VxxConfigPB.VCardPolicy prototype) {
          return newBuilder().mergeFrom(prototype);
       }

       public VxxConfigPB.VCardPolicy.Builder toBuilder() {
          return newBuilder(this);
       }

       static {
          // Makes sure VxxConfigPB's static initializer has run before any reflective use of this
          // class.
          VxxConfigPB.internalForceInit();
          DEFAULT_INSTANCE.initFields();
       }

      /**
       * Builder that owns one VCardPolicy until build. Setters write directly into that instance's
       * package-private fields.
       */
      public static final class Builder extends GeneratedMessage.Builder {
         /**
          * Becomes null after buildPartial. Setters dereference it, so the builder must not be
          * used after build.
          */
         private VxxConfigPB.VCardPolicy policy;

         private Builder() {
         }

         /**
          * The only path by which a Builder comes into existence, since the constructor is
          * private.
          */
         static VxxConfigPB.VCardPolicy.Builder create() {
            VxxConfigPB.VCardPolicy.Builder builder = new VxxConfigPB.VCardPolicy.Builder();
            builder.policy = new VxxConfigPB.VCardPolicy();
            return builder;
         }

         protected VxxConfigPB.VCardPolicy internalGetResult() {
            return this.policy;
         }

         /**
          * Replaces the instance, dropping set fields and unknown fields. Throws once the builder
          * is spent.
          */
         public VxxConfigPB.VCardPolicy.Builder clear() {
            if(this.policy == null) {
               throw new IllegalStateException("Cannot call clear() after build().");
            } else {
               this.policy = new VxxConfigPB.VCardPolicy();
               return this;
            }
         }

         /**
          * Starts a second builder holding a copy of the set fields, so later edits stay
          * independent.
          */
         public VxxConfigPB.VCardPolicy.Builder clone() {
            return create().mergeFrom(this.policy);
         }

         public Descriptor getDescriptorForType() {
            return VxxConfigPB.VCardPolicy.getDescriptor();
         }

         public VxxConfigPB.VCardPolicy getDefaultInstanceForType() {
            return VxxConfigPB.VCardPolicy.getDefaultInstance();
         }

         public boolean isInitialized() {
            return this.policy.isInitialized();
         }

         /**
          * Skips the check when policy is null, so reuse after build surfaces as buildPartial's
          * IllegalStateException.
          */
         public VxxConfigPB.VCardPolicy build() {
            if(this.policy != null && !this.isInitialized()) {
               throw newUninitializedMessageException(this.policy);
            } else {
               return this.buildPartial();
            }
         }

         /**
          * Called by every parseFrom path, which turns a missing policy_name into a parse error
          * rather than an unchecked exception.
          */
         final VxxConfigPB.VCardPolicy buildChecked() throws InvalidProtocolBufferException {
            if(!this.isInitialized()) {
               throw newUninitializedMessageException(this.policy).asInvalidProtocolBufferException();
            } else {
               return this.buildPartial();
            }
         }

         /**
          * Returns the instance itself without copying, and forgets it so the caller gets sole
          * access.
          */
         public VxxConfigPB.VCardPolicy buildPartial() {
            if(this.policy == null) {
               throw new IllegalStateException("build() has already been called on this Builder.");
            } else {
               VxxConfigPB.VCardPolicy result = this.policy;
               this.policy = null;
               return result;
            }
         }

         /**
          * Only an exact VCardPolicy takes the typed path; other message types use reflection in
          * the base class.
          */
         public VxxConfigPB.VCardPolicy.Builder mergeFrom(Message other) {
            if(other instanceof VxxConfigPB.VCardPolicy) {
               return this.mergeFrom((VxxConfigPB.VCardPolicy)other);
            } else {
               super.mergeFrom(other);
               return this;
            }
         }

         /**
          * Each flagged field of other overwrites ours. Example: ours esc_encode 1, other
          * esc_encode unset and esc_singlefield false gives esc_encode 1 and esc_singlefield
          * false.
          */
         public VxxConfigPB.VCardPolicy.Builder mergeFrom(VxxConfigPB.VCardPolicy other) {
            if(other == VxxConfigPB.VCardPolicy.getDefaultInstance()) {
               return this;
            } else {
               if(other.hasPolicyName()) {
                  this.setPolicyName(other.getPolicyName());
               }

               if(other.hasEscChar()) {
                  this.setEscChar(other.getEscChar());
               }

               if(other.hasEscEncode()) {
                  this.setEscEncode(other.getEscEncode());
               }

               if(other.hasEscSinglefield()) {
                  this.setEscSinglefield(other.getEscSinglefield());
               }

               if(other.hasQuotedPrintCharset()) {
                  this.setQuotedPrintCharset(other.getQuotedPrintCharset());
               }

               if(other.hasDefaultCharset()) {
                  this.setDefaultCharset(other.getDefaultCharset());
               }

               if(other.hasQpBeginWithBlank()) {
                  this.setQpBeginWithBlank(other.getQpBeginWithBlank());
               }

               // Unknown fields from other are appended to ours.
               this.mergeUnknownFields(other.getUnknownFields());
               return this;
            }
         }

         /**
          * The same tag loop as VCalendarPolicy's, but with seven cases keyed to this type's field
          * numbers.
          */
         public VxxConfigPB.VCardPolicy.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder(this.getUnknownFields());

            while(true) {
               int tag = input.readTag();
               switch(tag) {
               case 0:
                  this.setUnknownFields(unknownFields.build());
                  return this;
               default:
                  // Unrecognized or mistyped tags go to unknownFields. False marks an end-group
                  // tag and stops the loop.
                  if(!this.parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                     this.setUnknownFields(unknownFields.build());
                     return this;
                  }
                  break;
               // 10 = (1 << 3) | 2. A later occurrence overwrites an earlier one.
               case 10:
                  this.setPolicyName(input.readString());
                  break;
               // 18 = (2 << 3) | 2.
               case 18:
                  this.setEscChar(input.readString());
                  break;
               // 24 = (3 << 3) | 0, a varint int32.
               case 24:
                  this.setEscEncode(input.readInt32());
                  break;
               // 32 = (4 << 3) | 0.
               case 32:
                  this.setEscSinglefield(input.readBool());
                  break;
               // 42 = (5 << 3) | 2, where VCalendarPolicy uses 26 for its field of the same name.
               case 42:
                  this.setQuotedPrintCharset(input.readString());
                  break;
               // 50 = (6 << 3) | 2.
               case 50:
                  this.setDefaultCharset(input.readString());
                  break;
               // 56 = (7 << 3) | 0. As the last case it has no break, and the loop continues with
               // the next tag.
               case 56:
                  this.setQpBeginWithBlank(input.readBool());
               }
            }
         }

         public boolean hasPolicyName() {
            return this.policy.hasPolicyName();
         }

         public String getPolicyName() {
            return this.policy.getPolicyName();
         }

         /**
          * Throws on null before marking the field present.
          */
         public VxxConfigPB.VCardPolicy.Builder setPolicyName(String value) {
            if(value == null) {
               throw new NullPointerException();
            } else {
               this.policy.policyNameSet = true;
               this.policy.policyName = value;
               return this;
            }
         }

         /**
          * Marks the field unset and restores "", so isInitialized fails until a new name is set.
          */
         public VxxConfigPB.VCardPolicy.Builder clearPolicyName() {
            this.policy.policyNameSet = false;
            this.policy.policyName = VxxConfigPB.VCardPolicy.getDefaultInstance().getPolicyName();
            return this;
         }

         public boolean hasEscChar() {
            return this.policy.hasEscChar();
         }

         public String getEscChar() {
            return this.policy.getEscChar();
         }

         public VxxConfigPB.VCardPolicy.Builder setEscChar(String value) {
            if(value == null) {
               throw new NullPointerException();
            } else {
               this.policy.escCharSet = true;
               this.policy.escChar = value;
               return this;
            }
         }

         public VxxConfigPB.VCardPolicy.Builder clearEscChar() {
            this.policy.escCharSet = false;
            this.policy.escChar = VxxConfigPB.VCardPolicy.getDefaultInstance().getEscChar();
            return this;
         }

         public boolean hasEscEncode() {
            return this.policy.hasEscEncode();
         }

         public int getEscEncode() {
            return this.policy.getEscEncode();
         }

         /**
          * No range check: any int, negatives included, is stored and later serialized.
          */
         public VxxConfigPB.VCardPolicy.Builder setEscEncode(int value) {
            this.policy.escEncodeSet = true;
            this.policy.escEncode = value;
            return this;
         }

         /**
          * Writes 0 directly, matching the field initializer.
          */
         public VxxConfigPB.VCardPolicy.Builder clearEscEncode() {
            this.policy.escEncodeSet = false;
            this.policy.escEncode = 0;
            return this;
         }

         public boolean hasEscSinglefield() {
            return this.policy.hasEscSinglefield();
         }

         public boolean getEscSinglefield() {
            return this.policy.getEscSinglefield();
         }

         /**
          * Setting false marks the field present, so it is serialized even though reading an unset
          * field gives true.
          */
         public VxxConfigPB.VCardPolicy.Builder setEscSinglefield(boolean value) {
            this.policy.escSinglefieldSet = true;
            this.policy.escSinglefield = value;
            return this;
         }

         /**
          * Restores the literal true, which must stay in step with the initializer.
          */
         public VxxConfigPB.VCardPolicy.Builder clearEscSinglefield() {
            this.policy.escSinglefieldSet = false;
            this.policy.escSinglefield = true;
            return this;
         }

         public boolean hasQuotedPrintCharset() {
            return this.policy.hasQuotedPrintCharset();
         }

         public String getQuotedPrintCharset() {
            return this.policy.getQuotedPrintCharset();
         }

         /**
          * Stores the name unchecked; whether it is a valid charset is left to whoever reads the
          * policy.
          */
         public VxxConfigPB.VCardPolicy.Builder setQuotedPrintCharset(String value) {
            if(value == null) {
               throw new NullPointerException();
            } else {
               this.policy.quotedPrintCharsetSet = true;
               this.policy.quotedPrintCharset = value;
               return this;
            }
         }

         public VxxConfigPB.VCardPolicy.Builder clearQuotedPrintCharset() {
            this.policy.quotedPrintCharsetSet = false;
            this.policy.quotedPrintCharset = VxxConfigPB.VCardPolicy.getDefaultInstance().getQuotedPrintCharset();
            return this;
         }

         public boolean hasDefaultCharset() {
            return this.policy.hasDefaultCharset();
         }

         public String getDefaultCharset() {
            return this.policy.getDefaultCharset();
         }

         /**
          * Sets the flag and the value together, so they never disagree after a successful call.
          */
         public VxxConfigPB.VCardPolicy.Builder setDefaultCharset(String value) {
            if(value == null) {
               throw new NullPointerException();
            } else {
               this.policy.defaultCharsetSet = true;
               this.policy.defaultCharset = value;
               return this;
            }
         }

         public VxxConfigPB.VCardPolicy.Builder clearDefaultCharset() {
            this.policy.defaultCharsetSet = false;
            this.policy.defaultCharset = VxxConfigPB.VCardPolicy.getDefaultInstance().getDefaultCharset();
            return this;
         }

         public boolean hasQpBeginWithBlank() {
            return this.policy.hasQpBeginWithBlank();
         }

         public boolean getQpBeginWithBlank() {
            return this.policy.getQpBeginWithBlank();
         }

         public VxxConfigPB.VCardPolicy.Builder setQpBeginWithBlank(boolean value) {
            this.policy.qpBeginWithBlankSet = true;
            this.policy.qpBeginWithBlank = value;
            return this;
         }

         /**
          * Hard-codes true, just as the VCalendarPolicy builder does.
          */
         public VxxConfigPB.VCardPolicy.Builder clearQpBeginWithBlank() {
            this.policy.qpBeginWithBlankSet = false;
            this.policy.qpBeginWithBlank = true;
            return this;
         }
      }
    }
    /**
     * Message policy with three fields: a required policy_name and two booleans that default to
     * true. Building, parsing and writing follow the same scheme as the other policies.
     */
    public static final class VMessagePolicy extends GeneratedMessage {
       public static final int POLICY_NAME_FIELD_NUMBER = 1;
       boolean policyNameSet;
       String policyName = "";
       public static final int HAS_X_NOK_DT_FIELD_NUMBER = 2;
       boolean hasXNokDtSet;
       /**
        * Defaults to true. The flag below separates an explicit true from an unset one.
        */
       boolean hasXNokDt = true;
       public static final int DATE_IS_UTC_FIELD_NUMBER = 3;
       boolean dateIsUtcSet;
       /**
        * Also defaults to true. clearDateIsUtc writes true back directly.
        */
       boolean dateIsUtc = true;
       /**
        * The shared empty instance, compared by identity in Builder.mergeFrom.
        */
       private static final VxxConfigPB.VMessagePolicy DEFAULT_INSTANCE = new VxxConfigPB.VMessagePolicy(true);
       /**
        * -1 until the first getSerializedSize call.
        */
       private int memoizedSize;

       private void initFields() {
       }

       /**
        * Constructor for DEFAULT_INSTANCE that does not call initFields.
        */
       private VMessagePolicy(boolean noInit) {
          this.memoizedSize = -1;
       }

       public static VxxConfigPB.VMessagePolicy getDefaultInstance() {
          return DEFAULT_INSTANCE;
       }

       public VxxConfigPB.VMessagePolicy getDefaultInstanceForType() {
          return DEFAULT_INSTANCE;
       }

       public static final Descriptor getDescriptor() {
          return VxxConfigPB.vmessagePolicyDescriptor;
       }

       protected FieldAccessorTable internalGetFieldAccessorTable() {
          return VxxConfigPB.vmessagePolicyAccessorTable;
       }

       /**
        * A mutable instance for the builder, with all three flags false.
        */
       VMessagePolicy() {
          this.memoizedSize = -1;
          this.initFields();
       }

       public boolean hasPolicyName() {
          return this.policyNameSet;
       }

       public String getPolicyName() {
          return this.policyName;
       }

       /**
        * The odd name comes from the has prefix plus the field name "HasXNokDt". Renaming it
        * breaks the reflective binding in the accessor table.
        */
       public boolean hasHasXNokDt() {
          return this.hasXNokDtSet;
       }

       public boolean getHasXNokDt() {
          return this.hasXNokDt;
       }

       public boolean hasDateIsUtc() {
          return this.dateIsUtcSet;
       }

       public boolean getDateIsUtc() {
          return this.dateIsUtc;
       }

       /**
        * Only policy_name is required. The two booleans may stay unset.
        */
       public final boolean isInitialized() {
          return this.policyNameSet;
       }

       /**
        * Writes flagged fields 1 to 3, then the unknown fields.
        */
       public void writeTo(CodedOutputStream output) throws IOException {
          // Caches the size so a parent's length prefix matches the bytes written here.
          this.getSerializedSize();
          if(this.hasPolicyName()) {
             output.writeString(1, this.getPolicyName());
          }

          if(this.hasHasXNokDt()) {
             output.writeBool(2, this.getHasXNokDt());
          }

          if(this.hasDateIsUtc()) {
             output.writeBool(3, this.getDateIsUtc());
          }

          this.getUnknownFields().writeTo(output);
       }

       /**
        * Example: policy_name "m" with both booleans set gives (1 + 1 + 1) + 2 + 2 = 7 bytes.
        */
       public int getSerializedSize() {
          int size = this.memoizedSize;
          if(size != -1) {
             return size;
          } else {
             size = 0;
             if(this.hasPolicyName()) {
                size += CodedOutputStream.computeStringSize(1, this.getPolicyName());
             }

             if(this.hasHasXNokDt()) {
                size += CodedOutputStream.computeBoolSize(2, this.getHasXNokDt());
             }

             if(this.hasDateIsUtc()) {
                size += CodedOutputStream.computeBoolSize(3, this.getDateIsUtc());
             }

             size += this.getUnknownFields().getSerializedSize();
             this.memoizedSize = size;
             return size;
          }
       }

       /**
        * buildChecked rejects input without policy_name as InvalidProtocolBufferException.
        */
       public static VxxConfigPB.VMessagePolicy parseFrom(ByteString data) throws InvalidProtocolBufferException {
          return ((VxxConfigPB.VMessagePolicy.Builder)newBuilder().mergeFrom(data)).buildChecked();
       }

       public static VxxConfigPB.VMessagePolicy parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
          return ((VxxConfigPB.VMessagePolicy.Builder)newBuilder().mergeFrom(data, extensionRegistry)).buildChecked();
       }

       public static VxxConfigPB.VMessagePolicy parseFrom(byte[] data) throws InvalidProtocolBufferException {
          return ((VxxConfigPB.VMessagePolicy.Builder)newBuilder().mergeFrom(data)).buildChecked();
       }

       public static VxxConfigPB.VMessagePolicy parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
          return ((VxxConfigPB.VMessagePolicy.Builder)newBuilder().mergeFrom(data, extensionRegistry)).buildChecked();
       }

       public static VxxConfigPB.VMessagePolicy parseFrom(InputStream input) throws IOException {
          return ((VxxConfigPB.VMessagePolicy.Builder)newBuilder().mergeFrom(input)).buildChecked();
       }

       public static VxxConfigPB.VMessagePolicy parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
          return ((VxxConfigPB.VMessagePolicy.Builder)newBuilder().mergeFrom(input, extensionRegistry)).buildChecked();
       }

       /**
        * Null signals end of stream before a message. Any other failure is thrown.
        */
       public static VxxConfigPB.VMessagePolicy parseDelimitedFrom(InputStream input) throws IOException {
          VxxConfigPB.VMessagePolicy.Builder builder = newBuilder();
          return builder.mergeDelimitedFrom(input)?builder.buildChecked():null;
       }

       public static VxxConfigPB.VMessagePolicy parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
          VxxConfigPB.VMessagePolicy.Builder builder = newBuilder();
          return builder.mergeDelimitedFrom(input, extensionRegistry)?builder.buildChecked():null;
       }

       public static VxxConfigPB.VMessagePolicy parseFrom(CodedInputStream input) throws IOException {
          return ((VxxConfigPB.VMessagePolicy.Builder)newBuilder().mergeFrom(input)).buildChecked();
       }

       public static VxxConfigPB.VMessagePolicy parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
          return newBuilder().mergeFrom(input, extensionRegistry).buildChecked();
       }

       public static VxxConfigPB.VMessagePolicy.Builder newBuilder() {
          return VxxConfigPB.VMessagePolicy.Builder.create();
       }

       public VxxConfigPB.VMessagePolicy.Builder newBuilderForType() {
          return newBuilder();
       }

       /**
        * Copies only the fields that are flagged in prototype.
        */
       public static VxxConfigPB.VMessagePolicy.Builder newBuilder(VxxConfigPB.VMessagePolicy prototype) {
          return newBuilder().mergeFrom(prototype);
       }

       public VxxConfigPB.VMessagePolicy.Builder toBuilder() {
          return newBuilder(this);
       }

       static {
          // Forces the outer static initializer so vmessagePolicyDescriptor is set before use.
          VxxConfigPB.internalForceInit();
          DEFAULT_INSTANCE.initFields();
       }

      /**
       * Builder owning one VMessagePolicy until build hands that object over.
       */
      public static final class Builder extends GeneratedMessage.Builder {
         private VxxConfigPB.VMessagePolicy policy;

         private Builder() {
         }

         /**
          * Gives every builder its own fresh, non-shared instance.
          */
         static VxxConfigPB.VMessagePolicy.Builder create() {
            VxxConfigPB.VMessagePolicy.Builder builder = new VxxConfigPB.VMessagePolicy.Builder();
            builder.policy = new VxxConfigPB.VMessagePolicy();
            return builder;
         }

         protected VxxConfigPB.VMessagePolicy internalGetResult() {
            return this.policy;
         }

         /**
          * Replaces the instance; throws when the builder was already built.
          */
         public VxxConfigPB.VMessagePolicy.Builder clear() {
            if(this.policy == null) {
               throw new IllegalStateException("Cannot call clear() after build().");
            } else {
               this.policy = new VxxConfigPB.VMessagePolicy();
               return this;
            }
         }

         public VxxConfigPB.VMessagePolicy.Builder clone() {
            return create().mergeFrom(this.policy);
         }

         public Descriptor getDescriptorForType() {
            return VxxConfigPB.VMessagePolicy.getDescriptor();
         }

         public VxxConfigPB.VMessagePolicy getDefaultInstanceForType() {
            return VxxConfigPB.VMessagePolicy.getDefaultInstance();
         }

         public boolean isInitialized() {
            return this.policy.isInitialized();
         }

         /**
          * A null policy skips the check, so buildPartial reports the reuse.
          */
         public VxxConfigPB.VMessagePolicy build() {
            if(this.policy != null && !this.isInitialized()) {
               throw newUninitializedMessageException(this.policy);
            } else {
               return this.buildPartial();
            }
         }

         final VxxConfigPB.VMessagePolicy buildChecked() throws InvalidProtocolBufferException {
            if(!this.isInitialized()) {
               throw newUninitializedMessageException(this.policy).asInvalidProtocolBufferException();
            } else {
               return this.buildPartial();
            }
         }

         /**
          * Transfers ownership by nulling the field; a second call throws.
          */
         public VxxConfigPB.VMessagePolicy buildPartial() {
            if(this.policy == null) {
               throw new IllegalStateException("build() has already been called on this Builder.");
            } else {
               VxxConfigPB.VMessagePolicy result = this.policy;
               this.policy = null;
               return result;
            }
         }

         public VxxConfigPB.VMessagePolicy.Builder mergeFrom(Message other) {
            if(other instanceof VxxConfigPB.VMessagePolicy) {
               return this.mergeFrom((VxxConfigPB.VMessagePolicy)other);
            } else {
               super.mergeFrom(other);
               return this;
            }
         }

         /**
          * Flagged fields in other replace ours and unset ones are left alone. Merging the default
          * instance is a no-op.
          */
         public VxxConfigPB.VMessagePolicy.Builder mergeFrom(VxxConfigPB.VMessagePolicy other) {
            if(other == VxxConfigPB.VMessagePolicy.getDefaultInstance()) {
               return this;
            } else {
               if(other.hasPolicyName()) {
                  this.setPolicyName(other.getPolicyName());
               }

               if(other.hasHasXNokDt()) {
                  this.setHasXNokDt(other.getHasXNokDt());
               }

               if(other.hasDateIsUtc()) {
                  this.setDateIsUtc(other.getDateIsUtc());
               }

               this.mergeUnknownFields(other.getUnknownFields());
               return this;
            }
         }

         /**
          * Tag loop for three fields. Anything else is kept as an unknown field.
          */
         public VxxConfigPB.VMessagePolicy.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder(this.getUnknownFields());

            while(true) {
               int tag = input.readTag();
               switch(tag) {
               case 0:
                  this.setUnknownFields(unknownFields.build());
                  return this;
               default:
                  if(!this.parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                     this.setUnknownFields(unknownFields.build());
                     return this;
                  }
                  break;
               // 10 = (1 << 3) | 2.
               case 10:
                  this.setPolicyName(input.readString());
                  break;
               // 16 = (2 << 3) | 0, a varint bool.
               case 16:
                  this.setHasXNokDt(input.readBool());
                  break;
               // 24 = (3 << 3) | 0. VCardPolicy uses the same number for esc_encode, but tags are
               // only compared within one message type.
               case 24:
                  this.setDateIsUtc(input.readBool());
               }
            }
         }

         public boolean hasPolicyName() {
            return this.policy.hasPolicyName();
         }

         public String getPolicyName() {
            return this.policy.getPolicyName();
         }

         /**
          * Throws on null, leaving the previous name and flag as they were.
          */
         public VxxConfigPB.VMessagePolicy.Builder setPolicyName(String value) {
            if(value == null) {
               throw new NullPointerException();
            } else {
               this.policy.policyNameSet = true;
               this.policy.policyName = value;
               return this;
            }
         }

         public VxxConfigPB.VMessagePolicy.Builder clearPolicyName() {
            this.policy.policyNameSet = false;
            this.policy.policyName = VxxConfigPB.VMessagePolicy.getDefaultInstance().getPolicyName();
            return this;
         }

         public boolean hasHasXNokDt() {
            return this.policy.hasHasXNokDt();
         }

         public boolean getHasXNokDt() {
            return this.policy.getHasXNokDt();
         }

         /**
          * Any boolean is accepted, and calling it always marks the field present.
          */
         public VxxConfigPB.VMessagePolicy.Builder setHasXNokDt(boolean value) {
            this.policy.hasXNokDtSet = true;
            this.policy.hasXNokDt = value;
            return this;
         }

         public VxxConfigPB.VMessagePolicy.Builder clearHasXNokDt() {
            this.policy.hasXNokDtSet = false;
            this.policy.hasXNokDt = true;
            return this;
         }

         public boolean hasDateIsUtc() {
            return this.policy.hasDateIsUtc();
         }

         public boolean getDateIsUtc() {
            return this.policy.getDateIsUtc();
         }

         public VxxConfigPB.VMessagePolicy.Builder setDateIsUtc(boolean value) {
            this.policy.dateIsUtcSet = true;
            this.policy.dateIsUtc = value;
            return this;
         }

         /**
          * Writes true, the default, and marks the field unset.
          */
         public VxxConfigPB.VMessagePolicy.Builder clearDateIsUtc() {
            this.policy.dateIsUtcSet = false;
            this.policy.dateIsUtc = true;
            return this;
         }
      }
    }
    /**
     * Root configuration message. version is required, and the three repeated fields hold nested
     * policies whose own policy_name rules are checked by isInitialized here. Lists are shared
     * empty lists until a builder adds to them.
     */
    public static final class VxxSpec extends GeneratedMessage {
       public static final int VERSION_FIELD_NUMBER = 1;
       /**
        * Presence flag for the required version. isInitialized checks it first.
        */
       boolean versionSet;
       /**
        * "" while unset, so hasVersion is needed to tell a missing version from an empty one.
        */
       String version = "";
       public static final int VCARD_POLICY_FIELD_NUMBER = 2;
       /**
        * Starts as the shared immutable empty list. Builders swap in an ArrayList on the first
        * add, and buildPartial wraps non-empty lists read-only. The raw List holds VCardPolicy
        * objects that the getters cast on read.
        */
       List vcardPolicyList = Collections.emptyList();
       public static final int VCALENDAR_POLICY_FIELD_NUMBER = 3;
       /**
        * Follows the same lifecycle as vcardPolicyList and holds VCalendarPolicy entries.
        */
       List vcalendarPolicyList = Collections.emptyList();
       public static final int VMESSAGE_POLICY_FIELD_NUMBER = 4;
       /**
        * Follows the same lifecycle again and holds VMessagePolicy entries.
        */
       List vmessagePolicyList = Collections.emptyList();
       /**
        * The empty root with no version and empty lists. It fails isInitialized, since version is
        * unset.
        */
       private static final VxxConfigPB.VxxSpec DEFAULT_INSTANCE = new VxxConfigPB.VxxSpec(true);
       /**
        * -1 until computed. Nested sizes are cached separately in each policy.
        */
       private int memoizedSize;

       private void initFields() {
       }

       private VxxSpec(boolean noInit) {
          this.memoizedSize = -1;
       }

       public static VxxConfigPB.VxxSpec getDefaultInstance() {
          return DEFAULT_INSTANCE;
       }

       public VxxConfigPB.VxxSpec getDefaultInstanceForType() {
          return DEFAULT_INSTANCE;
       }

       public static final Descriptor getDescriptor() {
          return VxxConfigPB.vxxSpecDescriptor;
       }

       protected FieldAccessorTable internalGetFieldAccessorTable() {
          return VxxConfigPB.vxxSpecAccessorTable;
       }

       VxxSpec() {
          this.memoizedSize = -1;
          this.initFields();
       }

       public boolean hasVersion() {
          return this.versionSet;
       }

       public String getVersion() {
          return this.version;
       }

       /**
        * On a built message this returns the read-only list, or the shared empty list when nothing
        * was added.
        */
       public List getVcardPolicyList() {
          return this.vcardPolicyList;
       }

       public int getVcardPolicyCount() {
          return this.vcardPolicyList.size();
       }

       /**
        * The cast assumes the element is a VCardPolicy. An index outside 0..count-1 throws from
        * List.get.
        */
       public VxxConfigPB.VCardPolicy getVcardPolicy(int index) {
          return (VxxConfigPB.VCardPolicy)this.vcardPolicyList.get(index);
       }

       public List getVcalendarPolicyList() {
          return this.vcalendarPolicyList;
       }

       public int getVcalendarPolicyCount() {
          return this.vcalendarPolicyList.size();
       }

       /**
        * Same indexing rule as getVcardPolicy, applied to the calendar list.
        */
       public VxxConfigPB.VCalendarPolicy getVcalendarPolicy(int index) {
          return (VxxConfigPB.VCalendarPolicy)this.vcalendarPolicyList.get(index);
       }

       public List getVmessagePolicyList() {
          return this.vmessagePolicyList;
       }

       public int getVmessagePolicyCount() {
          return this.vmessagePolicyList.size();
       }

       /**
        * Same indexing rule again, for message policies.
        */
       public VxxConfigPB.VMessagePolicy getVmessagePolicy(int index) {
          return (VxxConfigPB.VMessagePolicy)this.vmessagePolicyList.get(index);
       }

       /**
        * Requires version and checks each nested policy in list order, stopping at the first
        * failure. Example: version set plus one VMessagePolicy without policy_name returns false,
        * so parseFrom throws even though the nested parse accepted it.
        */
       public final boolean isInitialized() {
          if(!this.versionSet) {
             return false;
          } else {
             Iterator iterator = this.getVcardPolicyList().iterator();

             while(iterator.hasNext()) {
                VxxConfigPB.VCardPolicy cardPolicy = (VxxConfigPB.VCardPolicy)iterator.next();
                if(!cardPolicy.isInitialized()) {
                   return false;
                }
             }

             iterator = this.getVcalendarPolicyList().iterator();

             while(iterator.hasNext()) {
                VxxConfigPB.VCalendarPolicy calendarPolicy = (VxxConfigPB.VCalendarPolicy)iterator.next();
                if(!calendarPolicy.isInitialized()) {
                   return false;
                }
             }

             iterator = this.getVmessagePolicyList().iterator();

             while(iterator.hasNext()) {
                VxxConfigPB.VMessagePolicy messagePolicy = (VxxConfigPB.VMessagePolicy)iterator.next();
                if(!messagePolicy.isInitialized()) {
                   return false;
                }
             }

             return true;
          }
       }

       /**
        * Output order is version, every card policy, every calendar policy, every message policy,
        * then unknown fields. Each nested entry is framed as tag, varint length, body.
        */
       public void writeTo(CodedOutputStream output) throws IOException {
          // Fills memoizedSize here and, through computeMessageSize, in each nested policy, so the
          // length prefixes written by writeMessage reuse cached counts.
          this.getSerializedSize();
          if(this.hasVersion()) {
             output.writeString(1, this.getVersion());
          }

          Iterator iterator = this.getVcardPolicyList().iterator();

          while(iterator.hasNext()) {
             VxxConfigPB.VCardPolicy cardPolicy = (VxxConfigPB.VCardPolicy)iterator.next();
             // 2 is the field number. writeMessage adds the tag (2 << 3) | 2 = 18 and the nested
             // message's size before its bytes.
             output.writeMessage(2, cardPolicy);
          }

          iterator = this.getVcalendarPolicyList().iterator();

          while(iterator.hasNext()) {
             VxxConfigPB.VCalendarPolicy calendarPolicy = (VxxConfigPB.VCalendarPolicy)iterator.next();
             output.writeMessage(3, calendarPolicy);
          }

          iterator = this.getVmessagePolicyList().iterator();

          while(iterator.hasNext()) {
             VxxConfigPB.VMessagePolicy messagePolicy = (VxxConfigPB.VMessagePolicy)iterator.next();
             output.writeMessage(4, messagePolicy);
          }

          this.getUnknownFields().writeTo(output);
       }

       /**
        * Example: version "1.0" gives 1 + 1 + 3 = 5, and one 7-byte VMessagePolicy gives
        * computeMessageSize(4, ...) = 1 + 1 + 7 = 9, so 14 in total.
        */
       public int getSerializedSize() {
          int size = this.memoizedSize;
          if(size != -1) {
             return size;
          } else {
             size = 0;
             if(this.hasVersion()) {
                size += CodedOutputStream.computeStringSize(1, this.getVersion());
             }

             Iterator iterator = this.getVcardPolicyList().iterator();

             while(iterator.hasNext()) {
                VxxConfigPB.VCardPolicy cardPolicy = (VxxConfigPB.VCardPolicy)iterator.next();
                // Each entry costs its own tag and length prefix. Ten entries mean ten prefixes,
                // not one.
                size += CodedOutputStream.computeMessageSize(2, cardPolicy);
             }

             iterator = this.getVcalendarPolicyList().iterator();

             while(iterator.hasNext()) {
                VxxConfigPB.VCalendarPolicy calendarPolicy = (VxxConfigPB.VCalendarPolicy)iterator.next();
                size += CodedOutputStream.computeMessageSize(3, calendarPolicy);
             }

             iterator = this.getVmessagePolicyList().iterator();

             while(iterator.hasNext()) {
                VxxConfigPB.VMessagePolicy messagePolicy = (VxxConfigPB.VMessagePolicy)iterator.next();
                size += CodedOutputStream.computeMessageSize(4, messagePolicy);
             }

             size += this.getUnknownFields().getSerializedSize();
             // The cache is set last, after the nested sizes have been cached by the loops above.
             this.memoizedSize = size;
             return size;
          }
       }

       /**
        * Parsing accepts nested policies without a name. buildChecked then fails the whole root
        * through isInitialized.
        */
       public static VxxConfigPB.VxxSpec parseFrom(ByteString data) throws InvalidProtocolBufferException {
          return ((VxxConfigPB.VxxSpec.Builder)newBuilder().mergeFrom(data)).buildChecked();
       }

       public static VxxConfigPB.VxxSpec parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
          return ((VxxConfigPB.VxxSpec.Builder)newBuilder().mergeFrom(data, extensionRegistry)).buildChecked();
       }

       public static VxxConfigPB.VxxSpec parseFrom(byte[] data) throws InvalidProtocolBufferException {
          return ((VxxConfigPB.VxxSpec.Builder)newBuilder().mergeFrom(data)).buildChecked();
       }

       public static VxxConfigPB.VxxSpec parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
          return ((VxxConfigPB.VxxSpec.Builder)newBuilder().mergeFrom(data, extensionRegistry)).buildChecked();
       }

       public static VxxConfigPB.VxxSpec parseFrom(InputStream input) throws IOException {
          return ((VxxConfigPB.VxxSpec.Builder)newBuilder().mergeFrom(input)).buildChecked();
       }

       public static VxxConfigPB.VxxSpec parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
          return ((VxxConfigPB.VxxSpec.Builder)newBuilder().mergeFrom(input, extensionRegistry)).buildChecked();
       }

       /**
        * Null at a clean end of stream. Otherwise exactly one length-prefixed VxxSpec is read.
        */
       public static VxxConfigPB.VxxSpec parseDelimitedFrom(InputStream input) throws IOException {
          VxxConfigPB.VxxSpec.Builder builder = newBuilder();
          return builder.mergeDelimitedFrom(input)?builder.buildChecked():null;
       }

       public static VxxConfigPB.VxxSpec parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
          VxxConfigPB.VxxSpec.Builder builder = newBuilder();
          return builder.mergeDelimitedFrom(input, extensionRegistry)?builder.buildChecked():null;
       }

       public static VxxConfigPB.VxxSpec parseFrom(CodedInputStream input) throws IOException {
          return ((VxxConfigPB.VxxSpec.Builder)newBuilder().mergeFrom(input)).buildChecked();
       }

       public static VxxConfigPB.VxxSpec parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
          return newBuilder().mergeFrom(input, extensionRegistry).buildChecked();
       }

       public static VxxConfigPB.VxxSpec.Builder newBuilder() {
          return VxxConfigPB.VxxSpec.Builder.create();
       }

       public VxxConfigPB.VxxSpec.Builder newBuilderForType() {
          return newBuilder();
       }

       /**
        * Seeds a builder with prototype's version, if set, and appends references to all of its
        * list entries.
        */
       public static VxxConfigPB.VxxSpec.Builder newBuilder(VxxConfigPB.VxxSpec prototype) {
          return newBuilder().mergeFrom(prototype);
       }

       public VxxConfigPB.VxxSpec.Builder toBuilder() {
          return newBuilder(this);
       }

       static {
          // Ensures vxxSpecDescriptor is assigned before this class is used reflectively.
          VxxConfigPB.internalForceInit();
          DEFAULT_INSTANCE.initFields();
       }

      /**
       * Builder owning one VxxSpec. Its list operations replace the shared empty lists with
       * ArrayLists before mutating them.
       */
      public static final class Builder extends GeneratedMessage.Builder {
         /**
          * Null after buildPartial. Every list method dereferences it.
          */
         private VxxConfigPB.VxxSpec spec;

         private Builder() {
         }

         static VxxConfigPB.VxxSpec.Builder create() {
            VxxConfigPB.VxxSpec.Builder builder = new VxxConfigPB.VxxSpec.Builder();
            // The new spec starts with Collections.emptyList() in all three lists.
            builder.spec = new VxxConfigPB.VxxSpec();
            return builder;
         }

         protected VxxConfigPB.VxxSpec internalGetResult() {
            return this.spec;
         }

         /**
          * Starts over with a fresh spec. Lists built up earlier are dropped, not cleared in
          * place.
          */
         public VxxConfigPB.VxxSpec.Builder clear() {
            if(this.spec == null) {
               throw new IllegalStateException("Cannot call clear() after build().");
            } else {
               this.spec = new VxxConfigPB.VxxSpec();
               return this;
            }
         }

         /**
          * Copies version and appends references to the current entries into a new builder's own
          * lists.
          */
         public VxxConfigPB.VxxSpec.Builder clone() {
            return create().mergeFrom(this.spec);
         }

         public Descriptor getDescriptorForType() {
            return VxxConfigPB.VxxSpec.getDescriptor();
         }

         public VxxConfigPB.VxxSpec getDefaultInstanceForType() {
            return VxxConfigPB.VxxSpec.getDefaultInstance();
         }

         public boolean isInitialized() {
            return this.spec.isInitialized();
         }

         /**
          * A spent builder skips the check, so buildPartial reports it with IllegalStateException.
          */
         public VxxConfigPB.VxxSpec build() {
            if(this.spec != null && !this.isInitialized()) {
               throw newUninitializedMessageException(this.spec);
            } else {
               return this.buildPartial();
            }
         }

         /**
          * Called by the parseFrom methods. Missing names at any level become
          * InvalidProtocolBufferException.
          */
         final VxxConfigPB.VxxSpec buildChecked() throws InvalidProtocolBufferException {
            if(!this.isInitialized()) {
               throw newUninitializedMessageException(this.spec).asInvalidProtocolBufferException();
            } else {
               return this.buildPartial();
            }
         }

         /**
          * Makes the lists read-only before handoff, so callers of the built message cannot change
          * its entries.
          */
         public VxxConfigPB.VxxSpec buildPartial() {
            if(this.spec == null) {
               throw new IllegalStateException("build() has already been called on this Builder.");
            } else {
               // Identity check against EMPTY_LIST, the object that Collections.emptyList()
               // returns. The shared empty list is already immutable, so it is left unwrapped.
               if(this.spec.vcardPolicyList != Collections.EMPTY_LIST) {
                  this.spec.vcardPolicyList = Collections.unmodifiableList(this.spec.vcardPolicyList);
               }

               if(this.spec.vcalendarPolicyList != Collections.EMPTY_LIST) {
                  this.spec.vcalendarPolicyList = Collections.unmodifiableList(this.spec.vcalendarPolicyList);
               }

               if(this.spec.vmessagePolicyList != Collections.EMPTY_LIST) {
                  this.spec.vmessagePolicyList = Collections.unmodifiableList(this.spec.vmessagePolicyList);
               }

               VxxConfigPB.VxxSpec result = this.spec;
               // After this the builder holds no reference to spec. Its ArrayLists can still be
               // read through the wrappers but no longer written through this builder.
               this.spec = null;
               return result;
            }
         }

         public VxxConfigPB.VxxSpec.Builder mergeFrom(Message other) {
            if(other instanceof VxxConfigPB.VxxSpec) {
               return this.mergeFrom((VxxConfigPB.VxxSpec)other);
            } else {
               super.mergeFrom(other);
               return this;
            }
         }

         /**
          * version is overwritten when set; lists are appended, never replaced. Example: ours has
          * one card policy and other has two, giving three, ours first. Entries are shared by
          * reference, not copied.
          */
         public VxxConfigPB.VxxSpec.Builder mergeFrom(VxxConfigPB.VxxSpec other) {
            if(other == VxxConfigPB.VxxSpec.getDefaultInstance()) {
               return this;
            } else {
               if(other.hasVersion()) {
                  this.setVersion(other.getVersion());
               }

               if(!other.vcardPolicyList.isEmpty()) {
                  // An empty list may be the immutable shared one, so a new ArrayList replaces it
                  // before addAll.
                  if(this.spec.vcardPolicyList.isEmpty()) {
                     this.spec.vcardPolicyList = new ArrayList();
                  }

                  this.spec.vcardPolicyList.addAll(other.vcardPolicyList);
               }

               if(!other.vcalendarPolicyList.isEmpty()) {
                  // Same guard for the calendar list. Once non-empty, it is already an ArrayList
                  // owned by this builder.
                  if(this.spec.vcalendarPolicyList.isEmpty()) {
                     this.spec.vcalendarPolicyList = new ArrayList();
                  }

                  this.spec.vcalendarPolicyList.addAll(other.vcalendarPolicyList);
               }

               if(!other.vmessagePolicyList.isEmpty()) {
                  // Same guard for the message-policy list.
                  if(this.spec.vmessagePolicyList.isEmpty()) {
                     this.spec.vmessagePolicyList = new ArrayList();
                  }

                  this.spec.vmessagePolicyList.addAll(other.vmessagePolicyList);
               }

               // Merges other's unknown fields into ours.
               this.mergeUnknownFields(other.getUnknownFields());
               return this;
            }
         }

         /**
          * Tag loop for the root. Each length-delimited nested message is decoded in its own
          * builder and then appended.
          */
         public VxxConfigPB.VxxSpec.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder(this.getUnknownFields());

            while(true) {
               int tag = input.readTag();
               switch(tag) {
               case 0:
                  this.setUnknownFields(unknownFields.build());
                  return this;
               default:
                  if(!this.parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                     this.setUnknownFields(unknownFields.build());
                     return this;
                  }
                  break;
               // 10 = (1 << 3) | 2. A repeated version tag overwrites the earlier one.
               case 10:
                  this.setVersion(input.readString());
                  break;
               // 18 = (2 << 3) | 2. readMessage limits reading to the encoded length and merges
               // those bytes into cardBuilder.
               case 18:
                  VxxConfigPB.VCardPolicy.Builder cardBuilder = VxxConfigPB.VCardPolicy.newBuilder();
                  input.readMessage(cardBuilder, extensionRegistry);
                  // Uses buildPartial, so an entry without policy_name is accepted here. The
                  // requirement is checked once for the whole tree when buildChecked calls
                  // isInitialized.
                  this.addVcardPolicy(cardBuilder.buildPartial());
                  break;
               // 26 = (3 << 3) | 2, one calendar policy per occurrence, appended in input order.
               case 26:
                  VxxConfigPB.VCalendarPolicy.Builder calendarBuilder = VxxConfigPB.VCalendarPolicy.newBuilder();
                  input.readMessage(calendarBuilder, extensionRegistry);
                  this.addVcalendarPolicy(calendarBuilder.buildPartial());
                  break;
               // 34 = (4 << 3) | 2. As the last case it falls out of the switch and the loop
               // continues.
               case 34:
                  VxxConfigPB.VMessagePolicy.Builder messageBuilder = VxxConfigPB.VMessagePolicy.newBuilder();
                  input.readMessage(messageBuilder, extensionRegistry);
                  this.addVmessagePolicy(messageBuilder.buildPartial());
               }
            }
         }

         public boolean hasVersion() {
            return this.spec.hasVersion();
         }

         public String getVersion() {
            return this.spec.getVersion();
         }

         /**
          * Throws on null before marking version present.
          */
         public VxxConfigPB.VxxSpec.Builder setVersion(String value) {
            if(value == null) {
               throw new NullPointerException();
            } else {
               this.spec.versionSet = true;
               this.spec.version = value;
               return this;
            }
         }

         /**
          * Marks version unset, so build fails again until a new version is set.
          */
         public VxxConfigPB.VxxSpec.Builder clearVersion() {
            this.spec.versionSet = false;
            this.spec.version = VxxConfigPB.VxxSpec.getDefaultInstance().getVersion();
            return this;
         }

         /**
          * A read-only view of the list object held at the time of the call. If that list was
          * empty, a later add swaps in a new ArrayList, so the earlier view stays empty.
          */
         public List getVcardPolicyList() {
            return Collections.unmodifiableList(this.spec.vcardPolicyList);
         }

         public int getVcardPolicyCount() {
            return this.spec.getVcardPolicyCount();
         }

         public VxxConfigPB.VCardPolicy getVcardPolicy(int index) {
            return this.spec.getVcardPolicy(index);
         }

         /**
          * Replaces an existing entry; index must be below getVcardPolicyCount. With no entries
          * the list is still the shared empty list, which refuses set.
          */
         public VxxConfigPB.VxxSpec.Builder setVcardPolicy(int index, VxxConfigPB.VCardPolicy value) {
            if(value == null) {
               throw new NullPointerException();
            } else {
               this.spec.vcardPolicyList.set(index, value);
               return this;
            }
         }

         /**
          * builderForValue.build() consumes that builder and throws if its policy_name is unset.
          */
         public VxxConfigPB.VxxSpec.Builder setVcardPolicy(int index, VxxConfigPB.VCardPolicy.Builder builderForValue) {
            this.spec.vcardPolicyList.set(index, builderForValue.build());
            return this;
         }

         /**
          * Throws on null. The first add swaps the shared empty list for an ArrayList.
          */
         public VxxConfigPB.VxxSpec.Builder addVcardPolicy(VxxConfigPB.VCardPolicy value) {
            if(value == null) {
               throw new NullPointerException();
            } else {
               if(this.spec.vcardPolicyList.isEmpty()) {
                  this.spec.vcardPolicyList = new ArrayList();
               }

               this.spec.vcardPolicyList.add(value);
               return this;
            }
         }

         /**
          * Builds the value first, so a builder missing policy_name throws after the list swap but
          * before anything is added.
          */
         public VxxConfigPB.VxxSpec.Builder addVcardPolicy(VxxConfigPB.VCardPolicy.Builder builderForValue) {
            if(this.spec.vcardPolicyList.isEmpty()) {
               this.spec.vcardPolicyList = new ArrayList();
            }

            this.spec.vcardPolicyList.add(builderForValue.build());
            return this;
         }

         /**
          * Swaps in an ArrayList whenever the list is empty, even if values turns out empty. The
          * base class's addAll helper then appends the elements.
          */
         public VxxConfigPB.VxxSpec.Builder addAllVcardPolicy(Iterable values) {
            if(this.spec.vcardPolicyList.isEmpty()) {
               this.spec.vcardPolicyList = new ArrayList();
            }

            addAll(values, this.spec.vcardPolicyList);
            return this;
         }

         /**
          * Resets to the shared empty list; the next add replaces it again.
          */
         public VxxConfigPB.VxxSpec.Builder clearVcardPolicy() {
            this.spec.vcardPolicyList = Collections.emptyList();
            return this;
         }

         /**
          * Read-only view. If the list was empty, a later add replaces it, so this view stays
          * empty.
          */
         public List getVcalendarPolicyList() {
            return Collections.unmodifiableList(this.spec.vcalendarPolicyList);
         }

         public int getVcalendarPolicyCount() {
            return this.spec.getVcalendarPolicyCount();
         }

         public VxxConfigPB.VCalendarPolicy getVcalendarPolicy(int index) {
            return this.spec.getVcalendarPolicy(index);
         }

         /**
          * Index must refer to an existing entry. The empty starting list cannot be set.
          */
         public VxxConfigPB.VxxSpec.Builder setVcalendarPolicy(int index, VxxConfigPB.VCalendarPolicy value) {
            if(value == null) {
               throw new NullPointerException();
            } else {
               this.spec.vcalendarPolicyList.set(index, value);
               return this;
            }
         }

         /**
          * Consumes builderForValue, which throws if it lacks policy_name.
          */
         public VxxConfigPB.VxxSpec.Builder setVcalendarPolicy(int index, VxxConfigPB.VCalendarPolicy.Builder builderForValue) {
            this.spec.vcalendarPolicyList.set(index, builderForValue.build());
            return this;
         }

         /**
          * Appends in call order, which is also the order writeTo emits.
          */
         public VxxConfigPB.VxxSpec.Builder addVcalendarPolicy(VxxConfigPB.VCalendarPolicy value) {
            if(value == null) {
               throw new NullPointerException();
            } else {
               if(this.spec.vcalendarPolicyList.isEmpty()) {
                  this.spec.vcalendarPolicyList = new ArrayList();
               }

               this.spec.vcalendarPolicyList.add(value);
               return this;
            }
         }

         /**
          * A builder without policy_name makes build() throw, leaving the list contents unchanged.
          */
         public VxxConfigPB.VxxSpec.Builder addVcalendarPolicy(VxxConfigPB.VCalendarPolicy.Builder builderForValue) {
            if(this.spec.vcalendarPolicyList.isEmpty()) {
               this.spec.vcalendarPolicyList = new ArrayList();
            }

            this.spec.vcalendarPolicyList.add(builderForValue.build());
            return this;
         }

         /**
          * Appends every element of values through the base-class helper after ensuring a mutable
          * list.
          */
         public VxxConfigPB.VxxSpec.Builder addAllVcalendarPolicy(Iterable values) {
            if(this.spec.vcalendarPolicyList.isEmpty()) {
               this.spec.vcalendarPolicyList = new ArrayList();
            }

            addAll(values, this.spec.vcalendarPolicyList);
            return this;
         }

         /**
          * Drops all calendar entries by pointing back at the shared empty list.
          */
         public VxxConfigPB.VxxSpec.Builder clearVcalendarPolicy() {
            this.spec.vcalendarPolicyList = Collections.emptyList();
            return this;
         }

         /**
          * A view of the current message-policy list, with the same caveat about later replacement
          * of an empty list.
          */
         public List getVmessagePolicyList() {
            return Collections.unmodifiableList(this.spec.vmessagePolicyList);
         }

         public int getVmessagePolicyCount() {
            return this.spec.getVmessagePolicyCount();
         }

         public VxxConfigPB.VMessagePolicy getVmessagePolicy(int index) {
            return this.spec.getVmessagePolicy(index);
         }

         /**
          * Replaces the entry at index. An index outside 0..count-1 throws.
          */
         public VxxConfigPB.VxxSpec.Builder setVmessagePolicy(int index, VxxConfigPB.VMessagePolicy value) {
            if(value == null) {
               throw new NullPointerException();
            } else {
               this.spec.vmessagePolicyList.set(index, value);
               return this;
            }
         }

         /**
          * Builds and stores the value. The passed builder cannot be built again afterwards.
          */
         public VxxConfigPB.VxxSpec.Builder setVmessagePolicy(int index, VxxConfigPB.VMessagePolicy.Builder builderForValue) {
            this.spec.vmessagePolicyList.set(index, builderForValue.build());
            return this;
         }

         /**
          * Throws on null. Otherwise appends, creating an ArrayList on the first add.
          */
         public VxxConfigPB.VxxSpec.Builder addVmessagePolicy(VxxConfigPB.VMessagePolicy value) {
            if(value == null) {
               throw new NullPointerException();
            } else {
               if(this.spec.vmessagePolicyList.isEmpty()) {
                  this.spec.vmessagePolicyList = new ArrayList();
               }

               this.spec.vmessagePolicyList.add(value);
               return this;
            }
         }

         /**
          * Same as the value overload, except the value comes from builderForValue.build().
          */
         public VxxConfigPB.VxxSpec.Builder addVmessagePolicy(VxxConfigPB.VMessagePolicy.Builder builderForValue) {
            if(this.spec.vmessagePolicyList.isEmpty()) {
               this.spec.vmessagePolicyList = new ArrayList();
            }

            this.spec.vmessagePolicyList.add(builderForValue.build());
            return this;
         }

         /**
          * Ensures a mutable list and then appends all elements of values in iteration order.
          */
         public VxxConfigPB.VxxSpec.Builder addAllVmessagePolicy(Iterable values) {
            if(this.spec.vmessagePolicyList.isEmpty()) {
               this.spec.vmessagePolicyList = new ArrayList();
            }

            addAll(values, this.spec.vmessagePolicyList);
            return this;
         }

         /**
          * Resets to the shared empty list, so count becomes 0 and writeTo emits no field-4
          * entries.
          */
         public VxxConfigPB.VxxSpec.Builder clearVmessagePolicy() {
            this.spec.vmessagePolicyList = Collections.emptyList();
            return this;
         }
      }
    }
}
