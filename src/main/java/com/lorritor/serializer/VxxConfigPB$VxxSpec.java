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
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Top-level spec. Version is required, and three repeated lists hold the VCard, VCalendar and
 * VMessage policies. The lists are raw Lists; each getter casts its entries to the matching policy
 * type.
 */
public final class VxxConfigPB$VxxSpec extends GeneratedMessage {
   public static final int VERSION_FIELD_NUMBER = 1;
   boolean versionSet;
   String version = "";
   public static final int VCARD_POLICY_FIELD_NUMBER = 2;
   /**
    * Starts as the shared immutable empty list. The Builder swaps in an ArrayList on first add and
    * wraps it read-only on build.
    */
   List vcardPolicyList = Collections.emptyList();
   public static final int VCALENDAR_POLICY_FIELD_NUMBER = 3;
   List vcalendarPolicyList = Collections.emptyList();
   public static final int VMESSAGE_POLICY_FIELD_NUMBER = 4;
   List vmessagePolicyList = Collections.emptyList();
   /**
    * Shared empty instance. Builders skip it by identity in mergeFrom.
    */
   private static final VxxConfigPB$VxxSpec DEFAULT_INSTANCE = new VxxConfigPB$VxxSpec(true);
   /**
    * -1 until the size is first computed.
    */
   private int memoizedSize;

   private void initFields() {
   }

   /**
    * The argument only distinguishes this constructor from the one the Builder uses.
    */
   private VxxConfigPB$VxxSpec(boolean noInit) {
      this.memoizedSize = -1;
   }

   public static VxxConfigPB$VxxSpec getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public VxxConfigPB$VxxSpec getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
   }

   public static final Descriptor getDescriptor() {
      return VxxConfigPB.vxxSpecDescriptor;
   }

   protected FieldAccessorTable internalGetFieldAccessorTable() {
      return VxxConfigPB.vxxSpecAccessorTable;
   }

   VxxConfigPB$VxxSpec() {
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
    * Returns the stored list itself. On a built message it is either the shared empty list or a
    * read-only wrapper, so callers cannot modify it.
    */
   public List getVcardPolicyList() {
      return this.vcardPolicyList;
   }

   public int getVcardPolicyCount() {
      return this.vcardPolicyList.size();
   }

   /**
    * Throws IndexOutOfBoundsException for an index outside 0 to count minus 1.
    */
   public VxxConfigPB$VCardPolicy getVcardPolicy(int index) {
      return (VxxConfigPB$VCardPolicy)this.vcardPolicyList.get(index);
   }

   public List getVcalendarPolicyList() {
      return this.vcalendarPolicyList;
   }

   public int getVcalendarPolicyCount() {
      return this.vcalendarPolicyList.size();
   }

   public VxxConfigPB$VCalendarPolicy getVcalendarPolicy(int index) {
      return (VxxConfigPB$VCalendarPolicy)this.vcalendarPolicyList.get(index);
   }

   public List getVmessagePolicyList() {
      return this.vmessagePolicyList;
   }

   public int getVmessagePolicyCount() {
      return this.vmessagePolicyList.size();
   }

   public VxxConfigPB$VMessagePolicy getVmessagePolicy(int index) {
      return (VxxConfigPB$VMessagePolicy)this.vmessagePolicyList.get(index);
   }

   /**
    * Requires version and checks every nested policy, so one entry without policy_name makes the
    * whole spec uninitialized. Empty lists pass.
    */
   public final boolean isInitialized() {
      if(!this.versionSet) {
         return false;
      } else {
         Iterator iterator = this.getVcardPolicyList().iterator();

         while(iterator.hasNext()) {
            VxxConfigPB$VCardPolicy cardPolicy = (VxxConfigPB$VCardPolicy)iterator.next();
            if(!cardPolicy.isInitialized()) {
               return false;
            }
         }

         iterator = this.getVcalendarPolicyList().iterator();

         while(iterator.hasNext()) {
            VxxConfigPB$VCalendarPolicy calendarPolicy = (VxxConfigPB$VCalendarPolicy)iterator.next();
            if(!calendarPolicy.isInitialized()) {
               return false;
            }
         }

         iterator = this.getVmessagePolicyList().iterator();

         while(iterator.hasNext()) {
            VxxConfigPB$VMessagePolicy messagePolicy = (VxxConfigPB$VMessagePolicy)iterator.next();
            if(!messagePolicy.isInitialized()) {
               return false;
            }
         }

         return true;
      }
   }

   /**
    * Writes version, then all field-2 entries, then field 3, then field 4, each in list order,
    * then unknown fields. Interleaving from the input is not kept, but order within each list is.
    */
   public void writeTo(CodedOutputStream output) throws IOException {
      this.getSerializedSize();
      if(this.hasVersion()) {
         output.writeString(1, this.getVersion());
      }

      Iterator iterator = this.getVcardPolicyList().iterator();

      while(iterator.hasNext()) {
         VxxConfigPB$VCardPolicy cardPolicy = (VxxConfigPB$VCardPolicy)iterator.next();
         output.writeMessage(2, cardPolicy);
      }

      iterator = this.getVcalendarPolicyList().iterator();

      while(iterator.hasNext()) {
         VxxConfigPB$VCalendarPolicy calendarPolicy = (VxxConfigPB$VCalendarPolicy)iterator.next();
         output.writeMessage(3, calendarPolicy);
      }

      iterator = this.getVmessagePolicyList().iterator();

      while(iterator.hasNext()) {
         VxxConfigPB$VMessagePolicy messagePolicy = (VxxConfigPB$VMessagePolicy)iterator.next();
         output.writeMessage(4, messagePolicy);
      }

      this.getUnknownFields().writeTo(output);
   }

   /**
    * Each nested entry costs a tag byte, a length varint and the nested size. Example: a card
    * policy holding only policy_name "a" has nested size 3, so it adds 1 + 1 + 3 = 5 bytes.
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
            VxxConfigPB$VCardPolicy cardPolicy = (VxxConfigPB$VCardPolicy)iterator.next();
            size += CodedOutputStream.computeMessageSize(2, cardPolicy);
         }

         iterator = this.getVcalendarPolicyList().iterator();

         while(iterator.hasNext()) {
            VxxConfigPB$VCalendarPolicy calendarPolicy = (VxxConfigPB$VCalendarPolicy)iterator.next();
            size += CodedOutputStream.computeMessageSize(3, calendarPolicy);
         }

         iterator = this.getVmessagePolicyList().iterator();

         while(iterator.hasNext()) {
            VxxConfigPB$VMessagePolicy messagePolicy = (VxxConfigPB$VMessagePolicy)iterator.next();
            size += CodedOutputStream.computeMessageSize(4, messagePolicy);
         }

         size += this.getUnknownFields().getSerializedSize();
         this.memoizedSize = size;
         return size;
      }
   }

   /**
    * Every parse variant throws InvalidProtocolBufferException when version is missing or any
    * nested policy lacks policy_name.
    */
   public static VxxConfigPB$VxxSpec parseFrom(ByteString data) throws InvalidProtocolBufferException {
      return ((VxxConfigPB$VxxSpec$Builder)newBuilder().mergeFrom(data)).buildChecked();
   }

   public static VxxConfigPB$VxxSpec parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return ((VxxConfigPB$VxxSpec$Builder)newBuilder().mergeFrom(data, extensionRegistry)).buildChecked();
   }

   public static VxxConfigPB$VxxSpec parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return ((VxxConfigPB$VxxSpec$Builder)newBuilder().mergeFrom(data)).buildChecked();
   }

   public static VxxConfigPB$VxxSpec parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return ((VxxConfigPB$VxxSpec$Builder)newBuilder().mergeFrom(data, extensionRegistry)).buildChecked();
   }

   public static VxxConfigPB$VxxSpec parseFrom(InputStream input) throws IOException {
      return ((VxxConfigPB$VxxSpec$Builder)newBuilder().mergeFrom(input)).buildChecked();
   }

   public static VxxConfigPB$VxxSpec parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return ((VxxConfigPB$VxxSpec$Builder)newBuilder().mergeFrom(input, extensionRegistry)).buildChecked();
   }

   /**
    * Null means the stream was already at its end before a length prefix.
    */
   public static VxxConfigPB$VxxSpec parseDelimitedFrom(InputStream input) throws IOException {
      VxxConfigPB$VxxSpec$Builder builder = newBuilder();
      return builder.mergeDelimitedFrom(input)?builder.buildChecked():null;
   }

   public static VxxConfigPB$VxxSpec parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      VxxConfigPB$VxxSpec$Builder builder = newBuilder();
      return builder.mergeDelimitedFrom(input, extensionRegistry)?builder.buildChecked():null;
   }

   public static VxxConfigPB$VxxSpec parseFrom(CodedInputStream input) throws IOException {
      return ((VxxConfigPB$VxxSpec$Builder)newBuilder().mergeFrom(input)).buildChecked();
   }

   public static VxxConfigPB$VxxSpec parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return newBuilder().mergeFrom(input, extensionRegistry).buildChecked();
   }

   public static VxxConfigPB$VxxSpec$Builder newBuilder() {
      return VxxConfigPB$VxxSpec$Builder.create();
   }

   public VxxConfigPB$VxxSpec$Builder newBuilderForType() {
      return newBuilder();
   }

   public static VxxConfigPB$VxxSpec$Builder newBuilder(VxxConfigPB$VxxSpec prototype) {
      return newBuilder().mergeFrom(prototype);
   }

   public VxxConfigPB$VxxSpec$Builder toBuilder() {
      return newBuilder(this);
   }

   static {
      // Ensures the descriptor holder's fields are filled before this class reads them.
      VxxConfigPB.internalForceInit();
      DEFAULT_INSTANCE.initFields();
   }
}
