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
 * Once built, this message is changed only by its Builder, which writes the package-private fields
 * directly. Each value has a separate Set flag so that an explicitly set default can be told apart
 * from an unset field.
 */
public final class VxxConfigPB$VCalendarPolicy extends GeneratedMessage {
   public static final int POLICY_NAME_FIELD_NUMBER = 1;
   boolean policyNameSet;
   String policyName = "";
   public static final int ESC_CHAR_FIELD_NUMBER = 2;
   boolean escCharSet;
   /**
    * An unset field reads as its default but is not written. For example, an unset escChar returns
    * the two-character string semicolon and backslash.
    */
   String escChar = ";\\";
   public static final int QUOTED_PRINT_CHARSET_FIELD_NUMBER = 3;
   boolean quotedPrintCharsetSet;
   String quotedPrintCharset = "ISO-8859-1";
   public static final int DEFAULT_CHARSET_FIELD_NUMBER = 4;
   boolean defaultCharsetSet;
   String defaultCharset = "UTF-8";
   public static final int QP_BEGIN_WITH_BLANK_FIELD_NUMBER = 5;
   boolean qpBeginWithBlankSet;
   boolean qpBeginWithBlank = true;
   /**
    * Shared empty instance, built without initFields. Builders compare against it by identity in
    * mergeFrom.
    */
   private static final VxxConfigPB$VCalendarPolicy DEFAULT_INSTANCE = new VxxConfigPB$VCalendarPolicy(true);
   /**
    * -1 means the size has not been computed yet.
    */
   private int memoizedSize;

   private void initFields() {
   }

   /**
    * The boolean only tells this constructor apart from the package-private one below, which the
    * Builder uses.
    */
   private VxxConfigPB$VCalendarPolicy(boolean noInit) {
      this.memoizedSize = -1;
   }

   public static VxxConfigPB$VCalendarPolicy getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public VxxConfigPB$VCalendarPolicy getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
   }

   public static final Descriptor getDescriptor() {
      return VxxConfigPB.vcalendarPolicyDescriptor;
   }

   protected FieldAccessorTable internalGetFieldAccessorTable() {
      return VxxConfigPB.vcalendarPolicyAccessorTable;
   }

   VxxConfigPB$VCalendarPolicy() {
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
    * policy_name is the only required field. Every other field may stay unset.
    */
   public final boolean isInitialized() {
      return this.policyNameSet;
   }

   /**
    * Fields are written in field-number order, and only when set; unknown fields come last. The
    * size call first fills the cached size.
    */
   public void writeTo(CodedOutputStream output) throws IOException {
      this.getSerializedSize();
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

      this.getUnknownFields().writeTo(output);
   }

   /**
    * The cached size is never cleared, so it reflects the fields as they were at the first call.
    * Example: with only policy_name "cal" set, the size is 1 tag byte + 1 length byte + 3 = 5.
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
         this.memoizedSize = size;
         return size;
      }
   }

   /**
    * Every parse method throws InvalidProtocolBufferException when policy_name is absent from the
    * input.
    */
   public static VxxConfigPB$VCalendarPolicy parseFrom(ByteString data) throws InvalidProtocolBufferException {
      return ((VxxConfigPB$VCalendarPolicy$Builder)newBuilder().mergeFrom(data)).buildChecked();
   }

   public static VxxConfigPB$VCalendarPolicy parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return ((VxxConfigPB$VCalendarPolicy$Builder)newBuilder().mergeFrom(data, extensionRegistry)).buildChecked();
   }

   public static VxxConfigPB$VCalendarPolicy parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return ((VxxConfigPB$VCalendarPolicy$Builder)newBuilder().mergeFrom(data)).buildChecked();
   }

   public static VxxConfigPB$VCalendarPolicy parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return ((VxxConfigPB$VCalendarPolicy$Builder)newBuilder().mergeFrom(data, extensionRegistry)).buildChecked();
   }

   public static VxxConfigPB$VCalendarPolicy parseFrom(InputStream input) throws IOException {
      return ((VxxConfigPB$VCalendarPolicy$Builder)newBuilder().mergeFrom(input)).buildChecked();
   }

   public static VxxConfigPB$VCalendarPolicy parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return ((VxxConfigPB$VCalendarPolicy$Builder)newBuilder().mergeFrom(input, extensionRegistry)).buildChecked();
   }

   /**
    * Returns null when the stream is already at its end before any length prefix; otherwise the
    * same required-field check applies.
    */
   public static VxxConfigPB$VCalendarPolicy parseDelimitedFrom(InputStream input) throws IOException {
      VxxConfigPB$VCalendarPolicy$Builder builder = newBuilder();
      return builder.mergeDelimitedFrom(input)?builder.buildChecked():null;
   }

   public static VxxConfigPB$VCalendarPolicy parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      VxxConfigPB$VCalendarPolicy$Builder builder = newBuilder();
      return builder.mergeDelimitedFrom(input, extensionRegistry)?builder.buildChecked():null;
   }

   public static VxxConfigPB$VCalendarPolicy parseFrom(CodedInputStream input) throws IOException {
      return ((VxxConfigPB$VCalendarPolicy$Builder)newBuilder().mergeFrom(input)).buildChecked();
   }

   public static VxxConfigPB$VCalendarPolicy parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return newBuilder().mergeFrom(input, extensionRegistry).buildChecked();
   }

   public static VxxConfigPB$VCalendarPolicy$Builder newBuilder() {
      return VxxConfigPB$VCalendarPolicy$Builder.create();
   }

   public VxxConfigPB$VCalendarPolicy$Builder newBuilderForType() {
      return newBuilder();
   }

   public static VxxConfigPB$VCalendarPolicy$Builder newBuilder(VxxConfigPB$VCalendarPolicy prototype) {
      return newBuilder().mergeFrom(prototype);
   }

   public VxxConfigPB$VCalendarPolicy$Builder toBuilder() {
      return newBuilder(this);
   }

   static {
      // Forces the descriptor holder to initialize before any descriptor or accessor table is
      // read.
      VxxConfigPB.internalForceInit();
      DEFAULT_INSTANCE.initFields();
   }
}
