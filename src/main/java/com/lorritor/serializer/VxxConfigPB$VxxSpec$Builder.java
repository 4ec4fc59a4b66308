package com.lorritor.serializer;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builder that edits one VxxSpec in place and returns that same object from build. The three
 * policy lists start as the shared immutable empty list and are swapped for an ArrayList on first
 * add.
 */
public final class VxxConfigPB$VxxSpec$Builder extends GeneratedMessage.Builder {
   private VxxConfigPB$VxxSpec spec;

   private VxxConfigPB$VxxSpec$Builder() {
   }

   /**
    * The only factory. Version starts unset and all lists start empty.
    */
   static VxxConfigPB$VxxSpec$Builder create() {
      VxxConfigPB$VxxSpec$Builder builder = new VxxConfigPB$VxxSpec$Builder();
      builder.spec = new VxxConfigPB$VxxSpec();
      return builder;
   }

   protected VxxConfigPB$VxxSpec internalGetResult() {
      return this.spec;
   }

   /**
    * Replaces the spec wholesale, so the lists, version and unknown fields are all dropped.
    */
   public VxxConfigPB$VxxSpec$Builder clear() {
      if(this.spec == null) {
         throw new IllegalStateException("Cannot call clear() after build().");
      } else {
         this.spec = new VxxConfigPB$VxxSpec();
         return this;
      }
   }

   /**
    * The copy gets new ArrayLists, but the nested policy objects are shared with this builder.
    */
   public VxxConfigPB$VxxSpec$Builder clone() {
      return create().mergeFrom(this.spec);
   }

   public Descriptor getDescriptorForType() {
      return VxxConfigPB$VxxSpec.getDescriptor();
   }

   public VxxConfigPB$VxxSpec getDefaultInstanceForType() {
      return VxxConfigPB$VxxSpec.getDefaultInstance();
   }

   public boolean isInitialized() {
      return this.spec.isInitialized();
   }

   /**
    * Fails when version is unset or when any nested policy lacks its policy_name. After a build,
    * buildPartial throws IllegalStateException.
    */
   public VxxConfigPB$VxxSpec build() {
      if(this.spec != null && !this.isInitialized()) {
         throw newUninitializedMessageException(this.spec);
      } else {
         return this.buildPartial();
      }
   }

   /**
    * Parse path: the same recursive check is reported as InvalidProtocolBufferException.
    */
   final VxxConfigPB$VxxSpec buildChecked() throws InvalidProtocolBufferException {
      if(!this.isInitialized()) {
         throw newUninitializedMessageException(this.spec).asInvalidProtocolBufferException();
      } else {
         return this.buildPartial();
      }
   }

   /**
    * Lists still holding the shared empty instance need no wrapping. Every other list is wrapped
    * read-only, so the built message's lists cannot be changed through its getters.
    */
   public VxxConfigPB$VxxSpec buildPartial() {
      if(this.spec == null) {
         throw new IllegalStateException("build() has already been called on this Builder.");
      } else {
         if(this.spec.vcardPolicyList != Collections.EMPTY_LIST) {
            this.spec.vcardPolicyList = Collections.unmodifiableList(this.spec.vcardPolicyList);
         }

         if(this.spec.vcalendarPolicyList != Collections.EMPTY_LIST) {
            this.spec.vcalendarPolicyList = Collections.unmodifiableList(this.spec.vcalendarPolicyList);
         }

         if(this.spec.vmessagePolicyList != Collections.EMPTY_LIST) {
            this.spec.vmessagePolicyList = Collections.unmodifiableList(this.spec.vmessagePolicyList);
         }

         // The spec itself is handed out, and the builder drops its reference.
         VxxConfigPB$VxxSpec result = this.spec;
         this.spec = null;
         return result;
      }
   }

   public VxxConfigPB$VxxSpec$Builder mergeFrom(Message other) {
      if(other instanceof VxxConfigPB$VxxSpec) {
         return this.mergeFrom((VxxConfigPB$VxxSpec)other);
      } else {
         super.mergeFrom(other);
         return this;
      }
   }

   /**
    * Repeated fields are appended, not replaced. Merging a spec into itself, or merging a spec
    * holding the same entries twice, keeps the duplicates.
    */
   public VxxConfigPB$VxxSpec$Builder mergeFrom(VxxConfigPB$VxxSpec other) {
      if(other == VxxConfigPB$VxxSpec.getDefaultInstance()) {
         return this;
      } else {
         if(other.hasVersion()) {
            this.setVersion(other.getVersion());
         }

         if(!other.vcardPolicyList.isEmpty()) {
            // An empty list may be the immutable shared instance, so it is replaced before addAll.
            if(this.spec.vcardPolicyList.isEmpty()) {
               this.spec.vcardPolicyList = new ArrayList();
            }

            this.spec.vcardPolicyList.addAll(other.vcardPolicyList);
         }

         if(!other.vcalendarPolicyList.isEmpty()) {
            if(this.spec.vcalendarPolicyList.isEmpty()) {
               this.spec.vcalendarPolicyList = new ArrayList();
            }

            this.spec.vcalendarPolicyList.addAll(other.vcalendarPolicyList);
         }

         if(!other.vmessagePolicyList.isEmpty()) {
            if(this.spec.vmessagePolicyList.isEmpty()) {
               this.spec.vmessagePolicyList = new ArrayList();
            }

            this.spec.vmessagePolicyList.addAll(other.vmessagePolicyList);
         }

         this.mergeUnknownFields(other.getUnknownFields());
         return this;
      }
   }

   /**
    * Stops at tag 0 or an end-group tag. Tags are field << 3 | 2 for length-delimited fields: 10
    * is version, and 18, 26 and 34 are one entry each for the three policy lists.
    */
   public VxxConfigPB$VxxSpec$Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      // Starts from the unknown fields already held, so parsing adds to them.
      UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder(this.getUnknownFields());

      while(true) {
         int tag = input.readTag();
         switch(tag) {
         case 0:
            this.setUnknownFields(unknownFields.build());
            return this;
         default:
            // Unknown tags are kept and written back by writeTo.
            if(!this.parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
               this.setUnknownFields(unknownFields.build());
               return this;
            }
            break;
         case 10:
            this.setVersion(input.readString());
            break;
         case 18:
            // Each occurrence of field 2 appends one more entry, in input order.
            VxxConfigPB$VCardPolicy$Builder cardBuilder = VxxConfigPB$VCardPolicy.newBuilder();
            input.readMessage(cardBuilder, extensionRegistry);
            // buildPartial skips the nested policy_name check here. The outer spec's isInitialized
            // catches it when buildChecked or build runs.
            this.addVcardPolicy(cardBuilder.buildPartial());
            break;
         case 26:
            VxxConfigPB$VCalendarPolicy$Builder calendarBuilder = VxxConfigPB$VCalendarPolicy.newBuilder();
            input.readMessage(calendarBuilder, extensionRegistry);
            this.addVcalendarPolicy(calendarBuilder.buildPartial());
            break;
         case 34:
            VxxConfigPB$VMessagePolicy$Builder messageBuilder = VxxConfigPB$VMessagePolicy.newBuilder();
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
    * Null is refused, and the has-flag is set even for an empty string.
    */
   public VxxConfigPB$VxxSpec$Builder setVersion(String value) {
      if(value == null) {
         throw new NullPointerException();
      } else {
         this.spec.versionSet = true;
         this.spec.version = value;
         return this;
      }
   }

   /**
    * Clears the flag, so build fails again until version is set.
    */
   public VxxConfigPB$VxxSpec$Builder clearVersion() {
      this.spec.versionSet = false;
      this.spec.version = VxxConfigPB$VxxSpec.getDefaultInstance().getVersion();
      return this;
   }

   /**
    * Read-only view of the live list, so later adds through this builder show up in it.
    */
   public List getVcardPolicyList() {
      return Collections.unmodifiableList(this.spec.vcardPolicyList);
   }

   public int getVcardPolicyCount() {
      return this.spec.getVcardPolicyCount();
   }

   public VxxConfigPB$VCardPolicy getVcardPolicy(int index) {
      return this.spec.getVcardPolicy(index);
   }

   /**
    * The index must already exist in the list. On a list that was never added to, set fails
    * because the list is the immutable empty instance.
    */
   public VxxConfigPB$VxxSpec$Builder setVcardPolicy(int index, VxxConfigPB$VCardPolicy value) {
      if(value == null) {
         throw new NullPointerException();
      } else {
         this.spec.vcardPolicyList.set(index, value);
         return this;
      }
   }

   /**
    * Calls build on the given builder, so that builder is used up and its policy must have
    * policy_name.
    */
   public VxxConfigPB$VxxSpec$Builder setVcardPolicy(int index, VxxConfigPB$VCardPolicy$Builder builderForValue) {
      this.spec.vcardPolicyList.set(index, builderForValue.build());
      return this;
   }

   /**
    * Null is rejected before anything is added. The first add swaps the shared empty list for an
    * ArrayList.
    */
   public VxxConfigPB$VxxSpec$Builder addVcardPolicy(VxxConfigPB$VCardPolicy value) {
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
    * Consumes the given builder through build, which throws if its policy_name is unset.
    */
   public VxxConfigPB$VxxSpec$Builder addVcardPolicy(VxxConfigPB$VCardPolicy$Builder builderForValue) {
      if(this.spec.vcardPolicyList.isEmpty()) {
         this.spec.vcardPolicyList = new ArrayList();
      }

      this.spec.vcardPolicyList.add(builderForValue.build());
      return this;
   }

   /**
    * Appends after any existing entries, in iteration order.
    */
   public VxxConfigPB$VxxSpec$Builder addAllVcardPolicy(Iterable values) {
      if(this.spec.vcardPolicyList.isEmpty()) {
         this.spec.vcardPolicyList = new ArrayList();
      }

      addAll(values, this.spec.vcardPolicyList);
      return this;
   }

   /**
    * Restores the shared empty instance, so the next add allocates a fresh ArrayList.
    */
   public VxxConfigPB$VxxSpec$Builder clearVcardPolicy() {
      this.spec.vcardPolicyList = Collections.emptyList();
      return this;
   }

   public List getVcalendarPolicyList() {
      return Collections.unmodifiableList(this.spec.vcalendarPolicyList);
   }

   public int getVcalendarPolicyCount() {
      return this.spec.getVcalendarPolicyCount();
   }

   public VxxConfigPB$VCalendarPolicy getVcalendarPolicy(int index) {
      return this.spec.getVcalendarPolicy(index);
   }

   /**
    * Only an existing index can be replaced. A list with no entries is the immutable empty
    * instance, so set fails on it.
    */
   public VxxConfigPB$VxxSpec$Builder setVcalendarPolicy(int index, VxxConfigPB$VCalendarPolicy value) {
      if(value == null) {
         throw new NullPointerException();
      } else {
         this.spec.vcalendarPolicyList.set(index, value);
         return this;
      }
   }

   /**
    * The builder passed in is built, and so used up, here; its policy must have a policy_name.
    */
   public VxxConfigPB$VxxSpec$Builder setVcalendarPolicy(int index, VxxConfigPB$VCalendarPolicy$Builder builderForValue) {
      this.spec.vcalendarPolicyList.set(index, builderForValue.build());
      return this;
   }

   /**
    * Null is refused. The shared empty list is replaced before the first add.
    */
   public VxxConfigPB$VxxSpec$Builder addVcalendarPolicy(VxxConfigPB$VCalendarPolicy value) {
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
    * Builds the given builder first, so it throws when that policy lacks policy_name.
    */
   public VxxConfigPB$VxxSpec$Builder addVcalendarPolicy(VxxConfigPB$VCalendarPolicy$Builder builderForValue) {
      if(this.spec.vcalendarPolicyList.isEmpty()) {
         this.spec.vcalendarPolicyList = new ArrayList();
      }

      this.spec.vcalendarPolicyList.add(builderForValue.build());
      return this;
   }

   public VxxConfigPB$VxxSpec$Builder addAllVcalendarPolicy(Iterable values) {
      if(this.spec.vcalendarPolicyList.isEmpty()) {
         this.spec.vcalendarPolicyList = new ArrayList();
      }

      addAll(values, this.spec.vcalendarPolicyList);
      return this;
   }

   /**
    * Back to the shared empty instance, so the next add allocates a new ArrayList.
    */
   public VxxConfigPB$VxxSpec$Builder clearVcalendarPolicy() {
      this.spec.vcalendarPolicyList = Collections.emptyList();
      return this;
   }

   public List getVmessagePolicyList() {
      return Collections.unmodifiableList(this.spec.vmessagePolicyList);
   }

   public int getVmessagePolicyCount() {
      return this.spec.getVmessagePolicyCount();
   }

   public VxxConfigPB$VMessagePolicy getVmessagePolicy(int index) {
      return this.spec.getVmessagePolicy(index);
   }

   /**
    * Replaces only an existing entry. The immutable empty instance cannot be set into.
    */
   public VxxConfigPB$VxxSpec$Builder setVmessagePolicy(int index, VxxConfigPB$VMessagePolicy value) {
      if(value == null) {
         throw new NullPointerException();
      } else {
         this.spec.vmessagePolicyList.set(index, value);
         return this;
      }
   }

   /**
    * Uses up the passed builder, whose policy needs a policy_name.
    */
   public VxxConfigPB$VxxSpec$Builder setVmessagePolicy(int index, VxxConfigPB$VMessagePolicy$Builder builderForValue) {
      this.spec.vmessagePolicyList.set(index, builderForValue.build());
      return this;
   }

   /**
    * Null is refused. The first add allocates the ArrayList.
    */
   public VxxConfigPB$VxxSpec$Builder addVmessagePolicy(VxxConfigPB$VMessagePolicy value) {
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

   public VxxConfigPB$VxxSpec$Builder addVmessagePolicy(VxxConfigPB$VMessagePolicy$Builder builderForValue) {
      if(this.spec.vmessagePolicyList.isEmpty()) {
         this.spec.vmessagePolicyList = new ArrayList();
      }

      this.spec.vmessagePolicyList.add(builderForValue.build());
      return this;
   }

   public VxxConfigPB$VxxSpec$Builder addAllVmessagePolicy(Iterable values) {
      if(this.spec.vmessagePolicyList.isEmpty()) {
         this.spec.vmessagePolicyList = new ArrayList();
      }

      addAll(values, this.spec.vmessagePolicyList);
      return this;
   }

   /**
    * Reverts to the shared empty list, so the next add allocates a new ArrayList.
    */
   public VxxConfigPB$VxxSpec$Builder clearVmessagePolicy() {
      this.spec.vmessagePolicyList = Collections.emptyList();
      return this;
   }
}
