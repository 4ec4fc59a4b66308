package com.lorritor.serializer;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;

/**
 * Builder that edits one VCardPolicy in place and returns that very object from build. Once built,
 * the held policy is null, so further setters, clear or build calls fail.
 */
public final class VxxConfigPB$VCardPolicy$Builder extends GeneratedMessage.Builder {
   private VxxConfigPB$VCardPolicy policy;

   private VxxConfigPB$VCardPolicy$Builder() {
   }

   /**
    * Sole factory. The builder starts with a fresh policy whose fields are all unset.
    */
   static VxxConfigPB$VCardPolicy$Builder create() {
      VxxConfigPB$VCardPolicy$Builder builder = new VxxConfigPB$VCardPolicy$Builder();
      builder.policy = new VxxConfigPB$VCardPolicy();
      return builder;
   }

   protected VxxConfigPB$VCardPolicy internalGetResult() {
      return this.policy;
   }

   /**
    * A new policy replaces the old one, so unknown fields are discarded along with the set values.
    */
   public VxxConfigPB$VCardPolicy$Builder clear() {
      if(this.policy == null) {
         throw new IllegalStateException("Cannot call clear() after build().");
      } else {
         this.policy = new VxxConfigPB$VCardPolicy();
         return this;
      }
   }

   /**
    * The clone gets its own policy, filled from the set fields and unknown fields of this one.
    */
   public VxxConfigPB$VCardPolicy$Builder clone() {
      return create().mergeFrom(this.policy);
   }

   public Descriptor getDescriptorForType() {
      return VxxConfigPB$VCardPolicy.getDescriptor();
   }

   public VxxConfigPB$VCardPolicy getDefaultInstanceForType() {
      return VxxConfigPB$VCardPolicy.getDefaultInstance();
   }

   public boolean isInitialized() {
      return this.policy.isInitialized();
   }

   /**
    * The only required field is policy_name. When build has already run, buildPartial raises the
    * IllegalStateException instead.
    */
   public VxxConfigPB$VCardPolicy build() {
      if(this.policy != null && !this.isInitialized()) {
         throw newUninitializedMessageException(this.policy);
      } else {
         return this.buildPartial();
      }
   }

   /**
    * Parse-side variant: an unset policy_name becomes an InvalidProtocolBufferException, not an
    * unchecked exception.
    */
   final VxxConfigPB$VCardPolicy buildChecked() throws InvalidProtocolBufferException {
      if(!this.isInitialized()) {
         throw newUninitializedMessageException(this.policy).asInvalidProtocolBufferException();
      } else {
         return this.buildPartial();
      }
   }

   /**
    * Hands over the held policy without copying and drops the reference, so this builder can no
    * longer change the returned message.
    */
   public VxxConfigPB$VCardPolicy buildPartial() {
      if(this.policy == null) {
         throw new IllegalStateException("build() has already been called on this Builder.");
      } else {
         VxxConfigPB$VCardPolicy result = this.policy;
         this.policy = null;
         return result;
      }
   }

   public VxxConfigPB$VCardPolicy$Builder mergeFrom(Message other) {
      if(other instanceof VxxConfigPB$VCardPolicy) {
         return this.mergeFrom((VxxConfigPB$VCardPolicy)other);
      } else {
         super.mergeFrom(other);
         return this;
      }
   }

   /**
    * The default instance is recognized by identity and ignored. For other policies, each set
    * field replaces this builder's value, and unset fields leave it alone.
    */
   public VxxConfigPB$VCardPolicy$Builder mergeFrom(VxxConfigPB$VCardPolicy other) {
      if(other == VxxConfigPB$VCardPolicy.getDefaultInstance()) {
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

         this.mergeUnknownFields(other.getUnknownFields());
         return this;
      }
   }

   /**
    * Reads tags until tag 0 or an end-group tag. A tag is the field number shifted left 3, or-ed
    * with the wire type: field 3 int32 gives 3<<3|0 = 24, field 4 bool gives 32, and field 5
    * string gives 5<<3|2 = 42.
    */
   public VxxConfigPB$VCardPolicy$Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      // Starts from the unknown fields already present, so a parse adds to them.
      UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder(this.getUnknownFields());

      while(true) {
         int tag = input.readTag();
         switch(tag) {
         case 0:
            this.setUnknownFields(unknownFields.build());
            return this;
         default:
            // Tags that match no case, including a known number with an unexpected wire type, are
            // kept as unknown fields so they survive a rewrite.
            if(!this.parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
               this.setUnknownFields(unknownFields.build());
               return this;
            }
            break;
         // A field that appears twice keeps the value read last.
         case 10:
            this.setPolicyName(input.readString());
            break;
         case 18:
            this.setEscChar(input.readString());
            break;
         case 24:
            // Read as a varint int32, so a negative value arrives as a 10-byte varint.
            this.setEscEncode(input.readInt32());
            break;
         case 32:
            this.setEscSinglefield(input.readBool());
            break;
         case 42:
            this.setQuotedPrintCharset(input.readString());
            break;
         case 50:
            this.setDefaultCharset(input.readString());
            break;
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
    * A null value is rejected. Setting a field raises its has-flag even when the value equals the
    * default.
    */
   public VxxConfigPB$VCardPolicy$Builder setPolicyName(String value) {
      if(value == null) {
         throw new NullPointerException();
      } else {
         this.policy.policyNameSet = true;
         this.policy.policyName = value;
         return this;
      }
   }

   /**
    * Lowers the flag and puts back the default, so hasPolicyName is false and build fails again.
    */
   public VxxConfigPB$VCardPolicy$Builder clearPolicyName() {
      this.policy.policyNameSet = false;
      this.policy.policyName = VxxConfigPB$VCardPolicy.getDefaultInstance().getPolicyName();
      return this;
   }

   public boolean hasEscChar() {
      return this.policy.hasEscChar();
   }

   public String getEscChar() {
      return this.policy.getEscChar();
   }

   public VxxConfigPB$VCardPolicy$Builder setEscChar(String value) {
      if(value == null) {
         throw new NullPointerException();
      } else {
         this.policy.escCharSet = true;
         this.policy.escChar = value;
         return this;
      }
   }

   public VxxConfigPB$VCardPolicy$Builder clearEscChar() {
      this.policy.escCharSet = false;
      this.policy.escChar = VxxConfigPB$VCardPolicy.getDefaultInstance().getEscChar();
      return this;
   }

   public boolean hasEscEncode() {
      return this.policy.hasEscEncode();
   }

   public int getEscEncode() {
      return this.policy.getEscEncode();
   }

   /**
    * Primitive field, so no null check; any int, including 0 or a negative value, marks the field
    * as set.
    */
   public VxxConfigPB$VCardPolicy$Builder setEscEncode(int value) {
      this.policy.escEncodeSet = true;
      this.policy.escEncode = value;
      return this;
   }

   /**
    * Resets to 0, matching the message field's initializer.
    */
   public VxxConfigPB$VCardPolicy$Builder clearEscEncode() {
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

   public VxxConfigPB$VCardPolicy$Builder setEscSinglefield(boolean value) {
      this.policy.escSinglefieldSet = true;
      this.policy.escSinglefield = value;
      return this;
   }

   /**
    * Resets to true, matching the message field's initializer; keep both in step.
    */
   public VxxConfigPB$VCardPolicy$Builder clearEscSinglefield() {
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

   public VxxConfigPB$VCardPolicy$Builder setQuotedPrintCharset(String value) {
      if(value == null) {
         throw new NullPointerException();
      } else {
         this.policy.quotedPrintCharsetSet = true;
         this.policy.quotedPrintCharset = value;
         return this;
      }
   }

   public VxxConfigPB$VCardPolicy$Builder clearQuotedPrintCharset() {
      this.policy.quotedPrintCharsetSet = false;
      this.policy.quotedPrintCharset = VxxConfigPB$VCardPolicy.getDefaultInstance().getQuotedPrintCharset();
      return this;
   }

   public boolean hasDefaultCharset() {
      return this.policy.hasDefaultCharset();
   }

   public String getDefaultCharset() {
      return this.policy.getDefaultCharset();
   }

   public VxxConfigPB$VCardPolicy$Builder setDefaultCharset(String value) {
      if(value == null) {
         throw new NullPointerException();
      } else {
         this.policy.defaultCharsetSet = true;
         this.policy.defaultCharset = value;
         return this;
      }
   }

   public VxxConfigPB$VCardPolicy$Builder clearDefaultCharset() {
      this.policy.defaultCharsetSet = false;
      this.policy.defaultCharset = VxxConfigPB$VCardPolicy.getDefaultInstance().getDefaultCharset();
      return this;
   }

   public boolean hasQpBeginWithBlank() {
      return this.policy.hasQpBeginWithBlank();
   }

   public boolean getQpBeginWithBlank() {
      return this.policy.getQpBeginWithBlank();
   }

   public VxxConfigPB$VCardPolicy$Builder setQpBeginWithBlank(boolean value) {
      this.policy.qpBeginWithBlankSet = true;
      this.policy.qpBeginWithBlank = value;
      return this;
   }

   public VxxConfigPB$VCardPolicy$Builder clearQpBeginWithBlank() {
      this.policy.qpBeginWithBlankSet = false;
      this.policy.qpBeginWithBlank = true;
      return this;
   }
}
