package com.lorritor.serializer;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.GeneratedMessage.FieldAccessorTable;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Once built, this message is changed only through its Builder, which writes the package-private
 * fields directly. A separate Set flag per field records presence, because a value equal to its
 * default may still have been set explicitly.
 */
public final class VxxConfigPB$VCardPolicy extends GeneratedMessage {
   public static final int POLICY_NAME_FIELD_NUMBER = 1;
   boolean policyNameSet;
   String policyName = "";
   public static final int ESC_CHAR_FIELD_NUMBER = 2;
   boolean escCharSet;
   /**
    * Defaults are returned for unset fields but never written out. An unset escChar reads as
    * semicolon followed by backslash, and an unset escEncode reads as 0.
    */
   String escChar = ";\\";
   public static final int ESC_ENCODE_FIELD_NUMBER = 3;
   boolean escEncodeSet;
   int escEncode = 0;
   public static final int ESC_SINGLEFIELD_FIELD_NUMBER = 4;
   boolean escSinglefieldSet;
   boolean escSinglefield = true;
   public static final int QUOTED_PRINT_CHARSET_FIELD_NUMBER = 5;
   boolean quotedPrintCharsetSet;
   String quotedPrintCharset = "ISO-8859-1";
   public static final int DEFAULT_CHARSET_FIELD_NUMBER = 6;
   boolean defaultCharsetSet;
   String defaultCharset = "UTF-8";
   public static final int QP_BEGIN_WITH_BLANK_FIELD_NUMBER = 7;
   boolean qpBeginWithBlankSet;
   boolean qpBeginWithBlank = true;
   /**
    * Shared empty instance made without initFields. mergeFrom compares against it by identity.
    */
   private static final VxxConfigPB$VCardPolicy DEFAULT_INSTANCE = new VxxConfigPB$VCardPolicy(true);
   /**
    * Holds -1 until the size is first computed.
    */
   private int memoizedSize;

   private void initFields() {
   }

   /**
    * The flag argument only separates this constructor from the package-private one that the
    * Builder calls.
    */
   private VxxConfigPB$VCardPolicy(boolean noInit) {
      this.memoizedSize = -1;
   }

   public static VxxConfigPB$VCardPolicy getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public VxxConfigPB$VCardPolicy getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
   }

   public static final Descriptor getDescriptor() {
      return VxxConfigPB.vcardPolicyDescriptor;
   }

   protected FieldAccessorTable internalGetFieldAccessorTable() {
      return VxxConfigPB.vcardPolicyAccessorTable;
   }

   VxxConfigPB$VCardPolicy() {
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

   public boolean hasEscEncode() {
      return this.escEncodeSet;
   }

   public int getEscEncode() {
      return this.escEncode;
   }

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
    * Only policy_name is required. The remaining six fields are optional.
    */
   public final boolean isInitialized() {
      return this.policyNameSet;
   }

   /**
    * Set fields are written in field-number order, followed by unknown fields. Calling
    * getSerializedSize first fills the cached size.
    */
   public void writeTo(CodedOutputStream output) throws IOException {
      this.getSerializedSize();
      if(this.hasPolicyName()) {
         output.writeString(1, this.getPolicyName());
      }

      if(this.hasEscChar()) {
         output.writeString(2, this.getEscChar());
      }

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

      this.getUnknownFields().writeTo(output);
   }

   /**
    * Computed once and kept. Example: escEncode set to 0 costs 2 bytes (tag + one varint byte),
    * while -1 costs 11, because a negative int32 is encoded as a 10-byte varint.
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
         this.memoizedSize = size;
         return size;
      }
   }

   /**
    * Each parse method rejects input that lacks policy_name with InvalidProtocolBufferException.
    */
   public static VxxConfigPB$VCardPolicy parseFrom(ByteString data) throws InvalidProtocolBufferException {
      return ((VxxConfigPB$VCardPolicy$Builder)newBuilder().mergeFrom(data)).buildChecked();
   }

   public static VxxConfigPB$VCardPolicy parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return ((VxxConfigPB$VCardPolicy$Builder)newBuilder().mergeFrom(data, extensionRegistry)).buildChecked();
   }

   public static VxxConfigPB$VCardPolicy parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return ((VxxConfigPB$VCardPolicy$Builder)newBuilder().mergeFrom(data)).buildChecked();
   }

   public static VxxConfigPB$VCardPolicy parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return ((VxxConfigPB$VCardPolicy$Builder)newBuilder().mergeFrom(data, extensionRegistry)).buildChecked();
   }

   public static VxxConfigPB$VCardPolicy parseFrom(InputStream input) throws IOException {
      return ((VxxConfigPB$VCardPolicy$Builder)newBuilder().mergeFrom(input)).buildChecked();
   }

   public static VxxConfigPB$VCardPolicy parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return ((VxxConfigPB$VCardPolicy$Builder)newBuilder().mergeFrom(input, extensionRegistry)).buildChecked();
   }

   /**
    * Null signals a clean end of stream before a length prefix. A message without policy_name
    * still throws.
    */
   public static VxxConfigPB$VCardPolicy parseDelimitedFrom(InputStream input) throws IOException {
      VxxConfigPB$VCardPolicy$Builder builder = newBuilder();
      return builder.mergeDelimitedFrom(input)?builder.buildChecked():null;
   }

   public static VxxConfigPB$VCardPolicy parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      VxxConfigPB$VCardPolicy$Builder builder = newBuilder();
      return builder.mergeDelimitedFrom(input, extensionRegistry)?builder.buildChecked():null;
   }

   public static VxxConfigPB$VCardPolicy parseFrom(CodedInputStream input) throws IOException {
      return ((VxxConfigPB$VCardPolicy$Builder)newBuilder().mergeFrom(input)).buildChecked();
   }

   public static VxxConfigPB$VCardPolicy parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return newBuilder().mergeFrom(input, extensionRegistry).buildChecked();
   }

   public static VxxConfigPB$VCardPolicy$Builder newBuilder() {
      return VxxConfigPB$VCardPolicy$Builder.create();
   }

   public VxxConfigPB$VCardPolicy$Builder newBuilderForType() {
      return newBuilder();
   }

   public static VxxConfigPB$VCardPolicy$Builder newBuilder(VxxConfigPB$VCardPolicy prototype) {
      return newBuilder().mergeFrom(prototype);
   }

   public VxxConfigPB$VCardPolicy$Builder toBuilder() {
      return newBuilder(this);
   }

   static {
      // Makes sure the descriptor holder's static fields are filled before this class uses them.
      VxxConfigPB.internalForceInit();
      DEFAULT_INSTANCE.initFields();
   }
}
