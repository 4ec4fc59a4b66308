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
 * Builder that edits one VCalendarPolicy in place and hands out that same object on build. After
 * that the builder holds null, and setters, clear and build all fail.
 */
public final class VxxConfigPB$VCalendarPolicy$Builder extends GeneratedMessage.Builder {
   private VxxConfigPB$VCalendarPolicy policy;

   private VxxConfigPB$VCalendarPolicy$Builder() {
   }

   /**
    * The only way to obtain a builder. It starts from a fresh policy with every has-flag false.
    */
   static VxxConfigPB$VCalendarPolicy$Builder create() {
      VxxConfigPB$VCalendarPolicy$Builder builder = new VxxConfigPB$VCalendarPolicy$Builder();
      builder.policy = new VxxConfigPB$VCalendarPolicy();
      return builder;
   }

   protected VxxConfigPB$VCalendarPolicy internalGetResult() {
      return this.policy;
   }

   /**
    * Swaps in a new policy instead of resetting fields, which also drops any unknown fields held
    * so far.
    */
   public VxxConfigPB$VCalendarPolicy$Builder clear() {
      if(this.policy == null) {
         throw new IllegalStateException("Cannot call clear() after build().");
      } else {
         this.policy = new VxxConfigPB$VCalendarPolicy();
         return this;
      }
   }

   /**
    * Copies the set fields and unknown fields into a new builder, so the two builders then edit
    * separate objects.
    */
   public VxxConfigPB$VCalendarPolicy$Builder clone() {
      return create().mergeFrom(this.policy);
   }

   public Descriptor getDescriptorForType() {
      return VxxConfigPB$VCalendarPolicy.getDescriptor();
   }

   public VxxConfigPB$VCalendarPolicy getDefaultInstanceForType() {
      return VxxConfigPB$VCalendarPolicy.getDefaultInstance();
   }

   public boolean isInitialized() {
      return this.policy.isInitialized();
   }

   /**
    * The policy is uninitialized only when policy_name is unset. If build already ran,
    * buildPartial raises the IllegalStateException instead.
    */
   public VxxConfigPB$VCalendarPolicy build() {
      if(this.policy != null && !this.isInitialized()) {
         throw newUninitializedMessageException(this.policy);
      } else {
         return this.buildPartial();
      }
   }

   /**
    * Used by the parse methods. It makes the same required-field check, but reports it as
    * InvalidProtocolBufferException so callers see a parse failure.
    */
   final VxxConfigPB$VCalendarPolicy buildChecked() throws InvalidProtocolBufferException {
      if(!this.isInitialized()) {
         throw newUninitializedMessageException(this.policy).asInvalidProtocolBufferException();
      } else {
         return this.buildPartial();
      }
   }

   /**
    * Returns the held policy itself, not a copy, then forgets it, so the builder cannot change a
    * message that has already been handed out.
    */
   public VxxConfigPB$VCalendarPolicy buildPartial() {
      if(this.policy == null) {
         throw new IllegalStateException("build() has already been called on this Builder.");
      } else {
         VxxConfigPB$VCalendarPolicy result = this.policy;
         this.policy = null;
         return result;
      }
   }

   public VxxConfigPB$VCalendarPolicy$Builder mergeFrom(Message other) {
      if(other instanceof VxxConfigPB$VCalendarPolicy) {
         return this.mergeFrom((VxxConfigPB$VCalendarPolicy)other);
      } else {
         super.mergeFrom(other);
         return this;
      }
   }

   public VxxConfigPB$VCalendarPolicy$Builder mergeFrom(VxxConfigPB$VCalendarPolicy other) {
      // The shared default instance is matched by identity and skipped. For any other policy, only
      // fields whose has-flag is set overwrite this builder's values.
      if(other == VxxConfigPB$VCalendarPolicy.getDefaultInstance()) {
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

         this.mergeUnknownFields(other.getUnknownFields());
         return this;
      }
   }

   /**
    * Loops until tag 0 (end of input) or an end-group tag that parseUnknownField rejects. Each tag
    * is the field number shifted left 3 plus the wire type: field 3 string is 3<<3|2 = 26, and
    * field 5 bool is 5<<3|0 = 40.
    */
   public VxxConfigPB$VCalendarPolicy$Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      // Seeded with the unknown fields already held, so parsing adds to them instead of discarding
      // them.
      UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder(this.getUnknownFields());

      while(true) {
         int tag = input.readTag();
         switch(tag) {
         case 0:
            this.setUnknownFields(unknownFields.build());
            return this;
         default:
            // Unrecognized tags, including a known field sent with another wire type, are kept as
            // unknown fields and written back out later.
            if(!this.parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
               this.setUnknownFields(unknownFields.build());
               return this;
            }
            break;
         // If a field number repeats in the input, the later value overwrites the earlier one.
         case 10:
            this.setPolicyName(input.readString());
            break;
         case 18:
            this.setEscChar(input.readString());
            break;
         case 26:
            this.setQuotedPrintCharset(input.readString());
            break;
         case 34:
            this.setDefaultCharset(input.readString());
            break;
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
    * Null is refused, so a set field never holds null. The has-flag, not the value, marks the
    * field as present.
    */
   public VxxConfigPB$VCalendarPolicy$Builder setPolicyName(String value) {
      if(value == null) {
         throw new NullPointerException();
      } else {
         this.policy.policyNameSet = true;
         this.policy.policyName = value;
         return this;
      }
   }

   /**
    * Clears the flag and restores the default, so the field is left out of writeTo and the message
    * counts as uninitialized again.
    */
   public VxxConfigPB$VCalendarPolicy$Builder clearPolicyName() {
      this.policy.policyNameSet = false;
      this.policy.policyName = VxxConfigPB$VCalendarPolicy.getDefaultInstance().getPolicyName();
      return this;
   }

   public boolean hasEscChar() {
      return this.policy.hasEscChar();
   }

   public String getEscChar() {
      return this.policy.getEscChar();
   }

   public VxxConfigPB$VCalendarPolicy$Builder setEscChar(String value) {
      if(value == null) {
         throw new NullPointerException();
      } else {
         this.policy.escCharSet = true;
         this.policy.escChar = value;
         return this;
      }
   }

   public VxxConfigPB$VCalendarPolicy$Builder clearEscChar() {
      this.policy.escCharSet = false;
      this.policy.escChar = VxxConfigPB$VCalendarPolicy.getDefaultInstance().getEscChar();
      return this;
   }

   public boolean hasQuotedPrintCharset() {
      return this.policy.hasQuotedPrintCharset();
   }

   public String getQuotedPrintCharset() {
      return this.policy.getQuotedPrintCharset();
   }

   public VxxConfigPB$VCalendarPolicy$Builder setQuotedPrintCharset(String value) {
      if(value == null) {
         throw new NullPointerException();
      } else {
         this.policy.quotedPrintCharsetSet = true;
         this.policy.quotedPrintCharset = value;
         return this;
      }
   }

   public VxxConfigPB$VCalendarPolicy$Builder clearQuotedPrintCharset() {
      this.policy.quotedPrintCharsetSet = false;
      this.policy.quotedPrintCharset = VxxConfigPB$VCalendarPolicy.getDefaultInstance().getQuotedPrintCharset();
      return this;
   }

   public boolean hasDefaultCharset() {
      return this.policy.hasDefaultCharset();
   }

   public String getDefaultCharset() {
      return this.policy.getDefaultCharset();
   }

   public VxxConfigPB$VCalendarPolicy$Builder setDefaultCharset(String value) {
      if(value == null) {
         throw new NullPointerException();
      } else {
         this.policy.defaultCharsetSet = true;
         this.policy.defaultCharset = value;
         return this;
      }
   }

   public VxxConfigPB$VCalendarPolicy$Builder clearDefaultCharset() {
      this.policy.defaultCharsetSet = false;
      this.policy.defaultCharset = VxxConfigPB$VCalendarPolicy.getDefaultInstance().getDefaultCharset();
      return this;
   }

   public boolean hasQpBeginWithBlank() {
      return this.policy.hasQpBeginWithBlank();
   }

   public boolean getQpBeginWithBlank() {
      return this.policy.getQpBeginWithBlank();
   }

   public VxxConfigPB$VCalendarPolicy$Builder setQpBeginWithBlank(boolean value) {
      this.policy.qpBeginWithBlankSet = true;
      this.policy.qpBeginWithBlank = value;
      return this;
   }

   /**
    * Resets to true, which matches the field initializer in the message class; keep the two the
    * same.
    */
   public VxxConfigPB$VCalendarPolicy$Builder clearQpBeginWithBlank() {
      this.policy.qpBeginWithBlankSet = false;
      this.policy.qpBeginWithBlank = true;
      return this;
   }
}
