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
 * directly. Each field keeps a Set flag, so a value equal to the default can still be recorded as
 * present.
 */
public final class VxxConfigPB$VMessagePolicy extends GeneratedMessage {
   public static final int POLICY_NAME_FIELD_NUMBER = 1;
   boolean policyNameSet;
   String policyName = "";
   public static final int HAS_X_NOK_DT_FIELD_NUMBER = 2;
   boolean hasXNokDtSet;
   /**
    * Both booleans default to true when unset, and unset fields are left out of the encoded
    * output.
    */
   boolean hasXNokDt = true;
   public static final int DATE_IS_UTC_FIELD_NUMBER = 3;
   boolean dateIsUtcSet;
   boolean dateIsUtc = true;
   /**
    * Shared empty instance created without initFields. mergeFrom tests for it by identity.
    */
   private static final VxxConfigPB$VMessagePolicy DEFAULT_INSTANCE = new VxxConfigPB$VMessagePolicy(true);
   /**
    * -1 marks the size as not yet computed.
    */
   private int memoizedSize;

   private void initFields() {
   }

   /**
    * The argument only distinguishes this constructor from the package-private one the Builder
    * calls.
    */
   private VxxConfigPB$VMessagePolicy(boolean noInit) {
      this.memoizedSize = -1;
   }

   public static VxxConfigPB$VMessagePolicy getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public VxxConfigPB$VMessagePolicy getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
   }

   public static final Descriptor getDescriptor() {
      return VxxConfigPB.vmessagePolicyDescriptor;
   }

   protected FieldAccessorTable internalGetFieldAccessorTable() {
      return VxxConfigPB.vmessagePolicyAccessorTable;
   }

   VxxConfigPB$VMessagePolicy() {
      this.memoizedSize = -1;
      this.initFields();
   }

   public boolean hasPolicyName() {
      return this.policyNameSet;
   }

   public String getPolicyName() {
      return this.policyName;
   }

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
    * Only policy_name is required. Both flags may be left unset.
    */
   public final boolean isInitialized() {
      return this.policyNameSet;
   }

   /**
    * Writes set fields in field-number order, then unknown fields. The size call first fills the
    * cache.
    */
   public void writeTo(CodedOutputStream output) throws IOException {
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
    * Cached on first call and never recomputed. Example: policy_name "m" with both flags set gives
    * 3 + 2 + 2 = 7 bytes, since each bool costs a tag byte and a value byte.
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
    * All parse variants throw InvalidProtocolBufferException when policy_name is missing.
    */
   public static VxxConfigPB$VMessagePolicy parseFrom(ByteString data) throws InvalidProtocolBufferException {
      return ((VxxConfigPB$VMessagePolicy$Builder)newBuilder().mergeFrom(data)).buildChecked();
   }

   public static VxxConfigPB$VMessagePolicy parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return ((VxxConfigPB$VMessagePolicy$Builder)newBuilder().mergeFrom(data, extensionRegistry)).buildChecked();
   }

   public static VxxConfigPB$VMessagePolicy parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return ((VxxConfigPB$VMessagePolicy$Builder)newBuilder().mergeFrom(data)).buildChecked();
   }

   public static VxxConfigPB$VMessagePolicy parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return ((VxxConfigPB$VMessagePolicy$Builder)newBuilder().mergeFrom(data, extensionRegistry)).buildChecked();
   }

   public static VxxConfigPB$VMessagePolicy parseFrom(InputStream input) throws IOException {
      return ((VxxConfigPB$VMessagePolicy$Builder)newBuilder().mergeFrom(input)).buildChecked();
   }

   public static VxxConfigPB$VMessagePolicy parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return ((VxxConfigPB$VMessagePolicy$Builder)newBuilder().mergeFrom(input, extensionRegistry)).buildChecked();
   }

   /**
    * Null means the stream ended before any length prefix was read.
    */
   public static VxxConfigPB$VMessagePolicy parseDelimitedFrom(InputStream input) throws IOException {
      VxxConfigPB$VMessagePolicy$Builder builder = newBuilder();
      return builder.mergeDelimitedFrom(input)?builder.buildChecked():null;
   }

   public static VxxConfigPB$VMessagePolicy parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      VxxConfigPB$VMessagePolicy$Builder builder = newBuilder();
      return builder.mergeDelimitedFrom(input, extensionRegistry)?builder.buildChecked():null;
   }

   public static VxxConfigPB$VMessagePolicy parseFrom(CodedInputStream input) throws IOException {
      return ((VxxConfigPB$VMessagePolicy$Builder)newBuilder().mergeFrom(input)).buildChecked();
   }

   public static VxxConfigPB$VMessagePolicy parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return newBuilder().mergeFrom(input, extensionRegistry).buildChecked();
   }

   public static VxxConfigPB$VMessagePolicy$Builder newBuilder() {
      return VxxConfigPB$VMessagePolicy$Builder.create();
   }

   public VxxConfigPB$VMessagePolicy$Builder newBuilderForType() {
      return newBuilder();
   }

   public static VxxConfigPB$VMessagePolicy$Builder newBuilder(VxxConfigPB$VMessagePolicy prototype) {
      return newBuilder().mergeFrom(prototype);
   }

   public VxxConfigPB$VMessagePolicy$Builder toBuilder() {
      return newBuilder(this);
   }

   static {
      // Ensures the descriptor holder is initialized before any descriptor is looked up.
      VxxConfigPB.internalForceInit();
      DEFAULT_INSTANCE.initFields();
   }
}
