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
 * Builder that edits one VMessagePolicy in place and returns that same object from build.
 * Afterwards the held policy is null, so setters, clear and build throw.
 */
public final class VxxConfigPB$VMessagePolicy$Builder extends GeneratedMessage.Builder {
   private VxxConfigPB$VMessagePolicy policy;

   private VxxConfigPB$VMessagePolicy$Builder() {
   }

   /**
    * The only factory. The builder starts with every has-flag false.
    */
   static VxxConfigPB$VMessagePolicy$Builder create() {
      VxxConfigPB$VMessagePolicy$Builder builder = new VxxConfigPB$VMessagePolicy$Builder();
      builder.policy = new VxxConfigPB$VMessagePolicy();
      return builder;
   }

   protected VxxConfigPB$VMessagePolicy internalGetResult() {
      return this.policy;
   }

   /**
    * Swaps in a fresh policy, which also drops unknown fields.
    */
   public VxxConfigPB$VMessagePolicy$Builder clear() {
      if(this.policy == null) {
         throw new IllegalStateException("Cannot call clear() after build().");
      } else {
         this.policy = new VxxConfigPB$VMessagePolicy();
         return this;
      }
   }

   /**
    * The copy holds its own policy, filled from this one's set fields and unknown fields.
    */
   public VxxConfigPB$VMessagePolicy$Builder clone() {
      return create().mergeFrom(this.policy);
   }

   public Descriptor getDescriptorForType() {
      return VxxConfigPB$VMessagePolicy.getDescriptor();
   }

   public VxxConfigPB$VMessagePolicy getDefaultInstanceForType() {
      return VxxConfigPB$VMessagePolicy.getDefaultInstance();
   }

   public boolean isInitialized() {
      return this.policy.isInitialized();
   }

   /**
    * Fails when policy_name is unset. If build already ran, buildPartial throws
    * IllegalStateException instead.
    */
   public VxxConfigPB$VMessagePolicy build() {
      if(this.policy != null && !this.isInitialized()) {
         throw newUninitializedMessageException(this.policy);
      } else {
         return this.buildPartial();
      }
   }

   /**
    * Parse path: a missing policy_name is turned into InvalidProtocolBufferException.
    */
   final VxxConfigPB$VMessagePolicy buildChecked() throws InvalidProtocolBufferException {
      if(!this.isInitialized()) {
         throw newUninitializedMessageException(this.policy).asInvalidProtocolBufferException();
      } else {
         return this.buildPartial();
      }
   }

   /**
    * Gives away the held policy uncopied and clears the reference, so later edits cannot reach the
    * returned message.
    */
   public VxxConfigPB$VMessagePolicy buildPartial() {
      if(this.policy == null) {
         throw new IllegalStateException("build() has already been called on this Builder.");
      } else {
         VxxConfigPB$VMessagePolicy result = this.policy;
         this.policy = null;
         return result;
      }
   }

   public VxxConfigPB$VMessagePolicy$Builder mergeFrom(Message other) {
      if(other instanceof VxxConfigPB$VMessagePolicy) {
         return this.mergeFrom((VxxConfigPB$VMessagePolicy)other);
      } else {
         super.mergeFrom(other);
         return this;
      }
   }

   /**
    * The default instance is skipped by identity check. For any other policy, only set fields
    * overwrite, and unknown fields are appended.
    */
   public VxxConfigPB$VMessagePolicy$Builder mergeFrom(VxxConfigPB$VMessagePolicy other) {
      if(other == VxxConfigPB$VMessagePolicy.getDefaultInstance()) {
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
    * Stops at tag 0 or an end-group tag. Tags are field << 3 | wire type: 10 is field 1 as a
    * string, 16 is field 2 as a varint bool, and 24 is field 3 as a varint bool.
    */
   public VxxConfigPB$VMessagePolicy$Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder(this.getUnknownFields());

      while(true) {
         int tag = input.readTag();
         switch(tag) {
         case 0:
            this.setUnknownFields(unknownFields.build());
            return this;
         default:
            // Unmatched tags are kept as unknown fields and written back by writeTo.
            if(!this.parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
               this.setUnknownFields(unknownFields.build());
               return this;
            }
            break;
         case 10:
            this.setPolicyName(input.readString());
            break;
         // A repeated occurrence overwrites the earlier value.
         case 16:
            this.setHasXNokDt(input.readBool());
            break;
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
    * Null is refused, and the has-flag goes up even for an empty string.
    */
   public VxxConfigPB$VMessagePolicy$Builder setPolicyName(String value) {
      if(value == null) {
         throw new NullPointerException();
      } else {
         this.policy.policyNameSet = true;
         this.policy.policyName = value;
         return this;
      }
   }

   public VxxConfigPB$VMessagePolicy$Builder clearPolicyName() {
      this.policy.policyNameSet = false;
      this.policy.policyName = VxxConfigPB$VMessagePolicy.getDefaultInstance().getPolicyName();
      return this;
   }

   public boolean hasHasXNokDt() {
      return this.policy.hasHasXNokDt();
   }

   public boolean getHasXNokDt() {
      return this.policy.getHasXNokDt();
   }

   public VxxConfigPB$VMessagePolicy$Builder setHasXNokDt(boolean value) {
      this.policy.hasXNokDtSet = true;
      this.policy.hasXNokDt = value;
      return this;
   }

   /**
    * Resets to true, the same as the message's field initializer.
    */
   public VxxConfigPB$VMessagePolicy$Builder clearHasXNokDt() {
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

   public VxxConfigPB$VMessagePolicy$Builder setDateIsUtc(boolean value) {
      this.policy.dateIsUtcSet = true;
      this.policy.dateIsUtc = value;
      return this;
   }

   /**
    * Resets to true, the same as the message's field initializer.
    */
   public VxxConfigPB$VMessagePolicy$Builder clearDateIsUtc() {
      this.policy.dateIsUtcSet = false;
      this.policy.dateIsUtc = true;
      return this;
   }
}
