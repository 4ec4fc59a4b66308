package com.lorritor.serializer;

import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

public final class PhoneSetting {
    private PhoneSetting() {}
    public static void registerAllExtensions (
            ExtensionRegistry registry) {
    }

    public static void internalForceInit() {}

    static com.google.protobuf.Descriptors.Descriptor
            settingModuleDescriptor;
    static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
            settingModuleAccessorTable;
    static com.google.protobuf.Descriptors.Descriptor
            settingTypeDescriptor;
    static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
            settingTypeAccessorTable;
    static com.google.protobuf.Descriptors.Descriptor
            settingDescriptor;
    static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
            settingAccessorTable;

    public static com.google.protobuf.Descriptors.FileDescriptor
    getDescriptor() {
        return descriptor;
    }
    static com.google.protobuf.Descriptors.FileDescriptor
            descriptor;
    static {
        java.lang.String[] descriptorData = {
                "\n\u0012phonesetting.proto\u0012\nserializer\"}\n\rSettingModule\u0012\u0013\n\u000bmodule_type\u0018\u0001 \u0002(\t\u0012\u0016\n\u000ecom_class_name\u0018\u0002 \u0001(\t\u0012\u0012\n\ncom_policy\u0018\u0003 \u0001(\t\u0012\u0010\n\bcom_uuid\u0018\u0004 \u0003(\t\u0012\u0019\n\u0011parser_class_name\u0018\u0005 \u0001(\t\"\u00a6\u0003\n\u000bSettingType\u0012\u0011\n\ttype_name\u0018\u0001 \u0002(\t\u0012-\n\nphone_book\u0018\u0002 \u0001(\u000b2\u0019.serializer.SettingModule\u0012+\n\bcalendar\u0018\u0003 \u0001(\u000b2\u0019.serializer.SettingModule\u0012&\n\u0003sms\u0018\u0004 \u0001(\u000b2\u0019.serializer.SettingModule\u0012,\n\tbook_mark\u0018\u0005 \u0001(\u000b2\u0019.serializer.SettingModule\u0012(\n\u0005photo\u0018\u0006 \u0001(\u000b2\u0019.serializer",
                ".SettingModule\u0012(\n\u0005music\u0018\u0007 \u0001(\u000b2\u0019.serializer.SettingModule\u0012'\n\u0004task\u0018\b \u0001(\u000b2\u0019.serializer.SettingModule\u0012(\n\u0005alarm\u0018\t \u0001(\u000b2\u0019.serializer.SettingModule\u0012+\n\bsettings\u0018\n \u0001(\u000b2\u0019.serializer.SettingModule\"T\n\u0007Setting\u0012\u0019\n\u0011type_map_to_index\u0018\u0001 \u0002(\t\u0012.\n\rsetting_types\u0018\u0002 \u0003(\u000b2\u0017.serializer.SettingTypeB)\n\u0019com.samplecorp.serializerB\fPhoneSetting"
        };
        com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
                new com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner() {
                    public com.google.protobuf.ExtensionRegistry assignDescriptors(
                            com.google.protobuf.Descriptors.FileDescriptor root) {
                        descriptor = root;
                        settingModuleDescriptor =
                                getDescriptor().getMessageTypes().get(0);
                        settingModuleAccessorTable = new
                                com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                                settingModuleDescriptor,
                                new java.lang.String[] { "ModuleType", "ComClassName", "ComPolicy", "ComUuid", "ParserClassName", },
                                PhoneSetting.SettingModule.class,
                                PhoneSetting.SettingModule.Builder.class);
                        settingTypeDescriptor =
                                getDescriptor().getMessageTypes().get(1);
                        settingTypeAccessorTable = new
                                com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                                settingTypeDescriptor,
                                new java.lang.String[] { "TypeName", "PhoneBook", "Calendar", "Sms", "BookMark", "Photo", "Music", "Task", "Alarm", "Settings", },
                                PhoneSetting.SettingType.class,
                                PhoneSetting.SettingType.Builder.class);
                        settingDescriptor =
                                getDescriptor().getMessageTypes().get(2);
                        settingAccessorTable = new
                                com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                                settingDescriptor,
                                new java.lang.String[] { "TypeMapToIndex", "SettingTypes", },
                                PhoneSetting.Setting.class,
                                PhoneSetting.Setting.Builder.class);
                        return null;
                    }
                };
        com.google.protobuf.Descriptors.FileDescriptor
                .internalBuildGeneratedFileFrom(descriptorData,
                        new com.google.protobuf.Descriptors.FileDescriptor[] {
                        }, assigner);
    }

    /**
     * Message with a required type_map_to_index and a list of SettingType entries. Its package-private
     * fields are written only by its builder, until build.
     */
    public static final class Setting extends GeneratedMessage {
      // Use PhoneSetting.Setting.newBuilder() to construct.
      Setting() {
        initFields();
      }
      /**
       * Skips initFields; it is used only to create the default instance before PhoneSetting's
       * descriptors are forced to load.
       */
      private Setting(boolean noInit) {}

      /**
       * Shared empty message, never built by a builder. Merge code compares against it by identity.
       */
      private static final PhoneSetting.Setting defaultInstance;
      public static PhoneSetting.Setting getDefaultInstance() {
        return defaultInstance;
      }

      public PhoneSetting.Setting getDefaultInstanceForType() {
        return defaultInstance;
      }

      /**
       * Reading this field triggers PhoneSetting's static initializer, which assigns it message type 2
       * of the file descriptor.
       */
      public static final Descriptor getDescriptor() {
        return PhoneSetting.settingDescriptor;
      }

      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return PhoneSetting.settingAccessorTable;
      }

      // required string type_map_to_index = 1;
      public static final int TYPE_MAP_TO_INDEX_FIELD_NUMBER = 1;
      /**
       * Presence is decided by this flag, not by the string, so an explicitly set empty string still
       * counts as set.
       */
      boolean hasTypeMapToIndex;
      String typeMapToIndex = "";
      public boolean hasTypeMapToIndex() { return hasTypeMapToIndex; }
      public String getTypeMapToIndex() { return typeMapToIndex; }

      // repeated .serializer.SettingType setting_types = 2;
      public static final int SETTING_TYPES_FIELD_NUMBER = 2;
      /**
       * Starts as the shared immutable empty list. The builder swaps in an ArrayList on the first add
       * and wraps it read-only at build.
       */
      java.util.List settingTypes =
        java.util.Collections.emptyList();
      public List getSettingTypesList() {
        return settingTypes;
      }
      public int getSettingTypesCount() { return settingTypes.size(); }
      public PhoneSetting.SettingType getSettingTypes(int index) {
        return (PhoneSetting.SettingType) settingTypes.get(index);
      }

      private void initFields() {
      }
      public final boolean isInitialized() {
        // Nested entries are checked as well, so a single SettingType without type_name makes the
        // whole Setting uninitialized.
        if (!hasTypeMapToIndex) return false;
        Iterator iter$ = getSettingTypesList().iterator();
        while (iter$.hasNext()) {
          if (!((PhoneSetting.SettingType) iter$.next()).isInitialized()) return false;
        }
        return true;
      }

      public void writeTo(CodedOutputStream output)
          throws IOException {
        // Fills the size cache for this message and its entries before writing. writeMessage needs
        // each nested length as a prefix.
        getSerializedSize();
        // Fields are written in field-number order, with unknown fields last.
        if (hasTypeMapToIndex()) {
          output.writeString(1, getTypeMapToIndex());
        }
        Iterator iter$ = getSettingTypesList().iterator();
        while (iter$.hasNext()) {
          output.writeMessage(2, (PhoneSetting.SettingType) iter$.next());
        }
        getUnknownFields().writeTo(output);
      }

      /**
       * -1 means not yet computed. The cache is never reset, so it assumes the message no longer
       * changes after the first call.
       */
      private int memoizedSerializedSize = -1;

      public int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) return size;

        size = 0;
        if (hasTypeMapToIndex()) {
          size += CodedOutputStream
            .computeStringSize(1, getTypeMapToIndex());
        }
        // Each entry costs a tag byte, a varint length and its own serialized size.
        Iterator iter$ = getSettingTypesList().iterator();
        while (iter$.hasNext()) {
          size += CodedOutputStream
            .computeMessageSize(2, (PhoneSetting.SettingType) iter$.next());
        }
        size += getUnknownFields().getSerializedSize();
        memoizedSerializedSize = size;
        return size;
      }

      public static PhoneSetting.Setting parseFrom(
          ByteString data)
          throws InvalidProtocolBufferException {
        // The cast is needed because the inherited mergeFrom returns the base builder type.
        // buildParsed turns a missing required field into InvalidProtocolBufferException.
        return ((PhoneSetting.Setting.Builder) newBuilder().mergeFrom(data)).buildParsed();
      }
      public static PhoneSetting.Setting parseFrom(
          ByteString data,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return ((PhoneSetting.Setting.Builder) newBuilder().mergeFrom(data, extensionRegistry))
                 .buildParsed();
      }
      public static PhoneSetting.Setting parseFrom(byte[] data)
          throws InvalidProtocolBufferException {
        return ((PhoneSetting.Setting.Builder) newBuilder().mergeFrom(data)).buildParsed();
      }
      public static PhoneSetting.Setting parseFrom(
          byte[] data,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return ((PhoneSetting.Setting.Builder) newBuilder().mergeFrom(data, extensionRegistry))
                 .buildParsed();
      }
      public static PhoneSetting.Setting parseFrom(InputStream input)
          throws IOException {
        return ((PhoneSetting.Setting.Builder) newBuilder().mergeFrom(input)).buildParsed();
      }
      public static PhoneSetting.Setting parseFrom(
          InputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        return ((PhoneSetting.Setting.Builder) newBuilder().mergeFrom(input, extensionRegistry))
                 .buildParsed();
      }
      /**
       * Returns null when the stream ends before any length prefix, rather than returning an empty
       * message.
       */
      public static PhoneSetting.Setting parseDelimitedFrom(InputStream input)
          throws IOException {
        PhoneSetting.Setting.Builder builder = newBuilder();
        if (builder.mergeDelimitedFrom(input)) {
          return builder.buildParsed();
        } else {
          return null;
        }
      }
      public static PhoneSetting.Setting parseDelimitedFrom(
          InputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        PhoneSetting.Setting.Builder builder = newBuilder();
        if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
          return builder.buildParsed();
        } else {
          return null;
        }
      }
      public static PhoneSetting.Setting parseFrom(
          CodedInputStream input)
          throws IOException {
        return ((PhoneSetting.Setting.Builder) newBuilder().mergeFrom(input)).buildParsed();
      }
      public static PhoneSetting.Setting parseFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        // No cast is needed here: this mergeFrom overload is declared on the concrete builder.
        return newBuilder().mergeFrom(input, extensionRegistry)
                 .buildParsed();
      }

      public static PhoneSetting.Setting.Builder newBuilder() { return PhoneSetting.Setting.Builder.create(); }
      public PhoneSetting.Setting.Builder newBuilderForType() { return newBuilder(); }
      public static PhoneSetting.Setting.Builder newBuilder(PhoneSetting.Setting prototype) {
        // Copies the prototype's fields into a fresh builder; the prototype itself is not touched.
        return newBuilder().mergeFrom(prototype);
      }
      public PhoneSetting.Setting.Builder toBuilder() { return newBuilder(this); }

      static {
        // The order matters. Create the instance without defaults, force PhoneSetting's static block
        // to build the descriptors, then apply the field defaults.
        defaultInstance = new PhoneSetting.Setting(true);
        PhoneSetting.internalForceInit();
        defaultInstance.initFields();
      }

      // @@protoc_insertion_point(class_scope:serializer.Setting)

      /**
       * Builder for Setting. It owns one mutable Setting in result until buildPartial hands it out.
       * After that result is null, and any method that reads result fails.
       */
      public static final class Builder extends GeneratedMessage.Builder {
        private PhoneSetting.Setting result;

        // Construct using PhoneSetting.Setting.newBuilder()
        private Builder() {}

        static PhoneSetting.Setting.Builder create() {
          PhoneSetting.Setting.Builder builder = new PhoneSetting.Setting.Builder();
          builder.result = new PhoneSetting.Setting();
          return builder;
        }

        protected PhoneSetting.Setting internalGetResult() {
          return result;
        }

        /**
         * A new message replaces the old one rather than resetting its fields, so a message already
         * handed out by buildPartial is not changed.
         */
        public PhoneSetting.Setting.Builder clear() {
          if (result == null) {
            throw new IllegalStateException(
              "Cannot call clear() after build().");
          }
          result = new PhoneSetting.Setting();
          return this;
        }

        public PhoneSetting.Setting.Builder clone() {
          return PhoneSetting.Setting.Builder.create().mergeFrom(result);
        }

        public Descriptor getDescriptorForType() {
          return PhoneSetting.Setting.getDescriptor();
        }

        public PhoneSetting.Setting getDefaultInstanceForType() {
          return PhoneSetting.Setting.getDefaultInstance();
        }

        public boolean isInitialized() {
          return result.isInitialized();
        }
        /**
         * Fails when type_map_to_index is missing or any SettingType entry lacks type_name. A second
         * call reaches buildPartial, which throws IllegalStateException.
         */
        public PhoneSetting.Setting build() {
          if (result != null && !isInitialized()) {
            throw newUninitializedMessageException(result);
          }
          return buildPartial();
        }

        /**
         * Used by the parseFrom methods. A missing required field becomes InvalidProtocolBufferException
         * instead of the unchecked exception that build throws.
         */
        final PhoneSetting.Setting buildParsed()
            throws InvalidProtocolBufferException {
          if (!isInitialized()) {
            throw newUninitializedMessageException(
              result).asInvalidProtocolBufferException();
          }
          return buildPartial();
        }

        /**
         * Does no required-field checks; the result may be uninitialized.
         */
        public PhoneSetting.Setting buildPartial() {
          if (result == null) {
            throw new IllegalStateException(
              "build() has already been called on this Builder.");
          }
          // The shared empty list from emptyList is already immutable and is recognised by identity, so
          // only a list filled by add calls needs wrapping.
          if (result.settingTypes != java.util.Collections.EMPTY_LIST) {
            result.settingTypes =
              java.util.Collections.unmodifiableList(result.settingTypes);
          }
          PhoneSetting.Setting returnMe = result;
          // Dropping the reference stops this builder from mutating the message it just returned.
          result = null;
          return returnMe;
        }

        public PhoneSetting.Setting.Builder mergeFrom(Message other) {
          if (other instanceof PhoneSetting.Setting) {
            return mergeFrom((PhoneSetting.Setting)other);
          } else {
            super.mergeFrom(other);
            return this;
          }
        }

        public PhoneSetting.Setting.Builder mergeFrom(PhoneSetting.Setting other) {
          // This is an identity check: merging the shared default instance would change nothing.
          if (other == PhoneSetting.Setting.getDefaultInstance()) return this;
          // A set type_map_to_index in other overwrites the current one, and setting_types entries are
          // appended. For example, merging 2 entries into a builder holding 3 gives 5.
          if (other.hasTypeMapToIndex()) {
            setTypeMapToIndex(other.getTypeMapToIndex());
          }
          if (!other.settingTypes.isEmpty()) {
            // The current list may still be the shared immutable empty list, which rejects add.
            if (result.settingTypes.isEmpty()) {
              result.settingTypes = new java.util.ArrayList();
            }
            result.settingTypes.addAll(other.settingTypes);
          }
          this.mergeUnknownFields(other.getUnknownFields());
          return this;
        }

        public PhoneSetting.Setting.Builder mergeFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
          // Seeded with the unknown fields this builder already holds, so they survive another merge.
          com.google.protobuf.UnknownFieldSet.Builder unknownFields =
            com.google.protobuf.UnknownFieldSet.newBuilder(
              this.getUnknownFields());
          while (true) {
            // Tags are field number × 8 + wire type 2: 10 for field 1, 18 for field 2. A tag of 0 means
            // the input has ended.
            int tag = input.readTag();
            switch (tag) {
              case 0:
                this.setUnknownFields(unknownFields.build());
                return this;
              default: {
                // parseUnknownField returns false on an end-group tag, which ends this message.
                if (!parseUnknownField(input, unknownFields,
                    extensionRegistry, tag)) {
                  this.setUnknownFields(unknownFields.build());
                  return this;
                }
                break;
              }
              case 10: {
                setTypeMapToIndex(input.readString());
                break;
              }
              case 18: {
                // Each occurrence of field 2 becomes its own list entry. buildPartial defers a missing
                // type_name inside it to the outer build check.
                PhoneSetting.SettingType.Builder subBuilder = PhoneSetting.SettingType.newBuilder();
                input.readMessage(subBuilder, extensionRegistry);
                addSettingTypes(subBuilder.buildPartial());
                break;
              }
            }
          }
        }


        // required string type_map_to_index = 1;
        public boolean hasTypeMapToIndex() {
          return result.hasTypeMapToIndex();
        }
        public String getTypeMapToIndex() {
          return result.getTypeMapToIndex();
        }
        public PhoneSetting.Setting.Builder setTypeMapToIndex(String value) {
          if (value == null) {
            throw new NullPointerException();
          }
          result.hasTypeMapToIndex = true;
          result.typeMapToIndex = value;
          return this;
        }
        public PhoneSetting.Setting.Builder clearTypeMapToIndex() {
          result.hasTypeMapToIndex = false;
          result.typeMapToIndex = PhoneSetting.Setting.getDefaultInstance().getTypeMapToIndex();
          return this;
        }

        // repeated .serializer.SettingType setting_types = 2;
        public java.util.List<PhoneSetting.SettingType> getSettingTypesList() {
          // Read-only view that reflects later adds but rejects writes from the caller.
          return java.util.Collections.unmodifiableList(result.settingTypes);
        }
        public int getSettingTypesCount() {
          return result.getSettingTypesCount();
        }
        public PhoneSetting.SettingType getSettingTypes(int index) {
          return result.getSettingTypes(index);
        }
        /**
         * index must be below getSettingTypesCount().
         */
        public PhoneSetting.Setting.Builder setSettingTypes(int index, PhoneSetting.SettingType value) {
          if (value == null) {
            throw new NullPointerException();
          }
          result.settingTypes.set(index, value);
          return this;
        }
        public PhoneSetting.Setting.Builder setSettingTypes(int index, PhoneSetting.SettingType.Builder builderForValue) {
          // build() throws if the SettingType lacks type_name, and leaves builderForValue unusable
          // afterwards.
          result.settingTypes.set(index, builderForValue.build());
          return this;
        }
        public PhoneSetting.Setting.Builder addSettingTypes(PhoneSetting.SettingType value) {
          if (value == null) {
            throw new NullPointerException();
          }
          if (result.settingTypes.isEmpty()) {
            result.settingTypes = new java.util.ArrayList();
          }
          result.settingTypes.add(value);
          return this;
        }
        public PhoneSetting.Setting.Builder addSettingTypes(PhoneSetting.SettingType.Builder builderForValue) {
          if (result.settingTypes.isEmpty()) {
            result.settingTypes = new java.util.ArrayList();
          }
          result.settingTypes.add(builderForValue.build());
          return this;
        }
        public PhoneSetting.Setting.Builder addAllSettingTypes(
            Iterable<? extends PhoneSetting.SettingType> values) {
          if (result.settingTypes.isEmpty()) {
            result.settingTypes = new java.util.ArrayList();
          }
          super.addAll(values, result.settingTypes);
          return this;
        }
        public PhoneSetting.Setting.Builder clearSettingTypes() {
          // Returns to the shared immutable empty list; the next add swaps in a fresh ArrayList.
          result.settingTypes = java.util.Collections.emptyList();
          return this;
        }

        // @@protoc_insertion_point(builder_scope:serializer.Setting)
      }
    }

    /**
     * Message with a required module_type, optional com_class_name, com_policy and parser_class_name,
     * and a list of com_uuid strings.
     */
    public static final class SettingModule extends GeneratedMessage {
      // Use PhoneSetting.SettingModule.newBuilder() to construct.
      SettingModule() {
        initFields();
      }
      /**
       * Used only for the default instance, before PhoneSetting's descriptors are forced to load.
       */
      private SettingModule(boolean noInit) {}

      /**
       * Shared empty instance. It lacks module_type, so isInitialized is false for it.
       */
      private static final PhoneSetting.SettingModule defaultInstance;
      public static PhoneSetting.SettingModule getDefaultInstance() {
        return defaultInstance;
      }

      public PhoneSetting.SettingModule getDefaultInstanceForType() {
        return defaultInstance;
      }

      /**
       * Reading this field triggers PhoneSetting's static initializer, which assigns it message type 0
       * of the file descriptor.
       */
      public static final Descriptor getDescriptor() {
        return PhoneSetting.settingModuleDescriptor;
      }

      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return PhoneSetting.settingModuleAccessorTable;
      }

      // required string module_type = 1;
      public static final int MODULE_TYPE_FIELD_NUMBER = 1;
      /**
       * Presence comes from this flag, so an explicitly set empty string still counts as present.
       */
      boolean hasModuleType;
      String moduleType = "";
      public boolean hasModuleType() { return hasModuleType; }
      public String getModuleType() { return moduleType; }

      // optional string com_class_name = 2;
      public static final int COM_CLASS_NAME_FIELD_NUMBER = 2;
      boolean hasComClassName;
      String comClassName = "";
      public boolean hasComClassName() { return hasComClassName; }
      public String getComClassName() { return comClassName; }

      // optional string com_policy = 3;
      public static final int COM_POLICY_FIELD_NUMBER = 3;
      boolean hasComPolicy;
      String comPolicy = "";
      public boolean hasComPolicy() { return hasComPolicy; }
      public String getComPolicy() { return comPolicy; }

      // repeated string com_uuid = 4;
      public static final int COM_UUID_FIELD_NUMBER = 4;
      /**
       * Shared immutable empty list until the builder's first add; it is wrapped read-only at build.
       */
      java.util.List comUuid =
        java.util.Collections.emptyList();
      public List getComUuidList() {
        return comUuid;
      }
      public int getComUuidCount() { return comUuid.size(); }
      public String getComUuid(int index) {
        return (String) comUuid.get(index);
      }

      // optional string parser_class_name = 5;
      public static final int PARSER_CLASS_NAME_FIELD_NUMBER = 5;
      boolean hasParserClassName;
      String parserClassName = "";
      public boolean hasParserClassName() { return hasParserClassName; }
      public String getParserClassName() { return parserClassName; }

      private void initFields() {
      }
      public final boolean isInitialized() {
        // module_type is the only required field.
        if (!hasModuleType) return false;
        return true;
      }

      public void writeTo(CodedOutputStream output)
          throws IOException {
        // Fills the size cache before writing.
        getSerializedSize();
        // Fields are written in field-number order; com_uuid entries go between fields 3 and 5, and
        // unknown fields go last.
        if (hasModuleType()) {
          output.writeString(1, getModuleType());
        }
        if (hasComClassName()) {
          output.writeString(2, getComClassName());
        }
        if (hasComPolicy()) {
          output.writeString(3, getComPolicy());
        }
        Iterator iter$ = getComUuidList().iterator();
        while (iter$.hasNext()) {
          output.writeString(4, (String) iter$.next());
        }
        if (hasParserClassName()) {
          output.writeString(5, getParserClassName());
        }
        getUnknownFields().writeTo(output);
      }

      /**
       * -1 means not yet computed. The cache is never invalidated once set.
       */
      private int memoizedSerializedSize = -1;

      public int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) return size;

        size = 0;
        if (hasModuleType()) {
          size += CodedOutputStream
            .computeStringSize(1, getModuleType());
        }
        if (hasComClassName()) {
          size += CodedOutputStream
            .computeStringSize(2, getComClassName());
        }
        if (hasComPolicy()) {
          size += CodedOutputStream
            .computeStringSize(3, getComPolicy());
        }
        {
          // The string bodies are sized without tags, and the tags are added once per entry below.
          int dataSize = 0;
          for (int i = 0; i < getComUuidList().size(); i++) {
            dataSize += CodedOutputStream
              .computeStringSizeNoTag((String) getComUuidList().get(i));
          }
          size += dataSize;
          // Field 4 with wire type 2 gives tag 34, which fits in one byte. For example, two
          // 36-character ASCII uuids each cost 1 length byte + 36 = 37, so dataSize is 74, plus 2 tag
          // bytes, for 76.
          size += 1 * getComUuidList().size();
        }
        if (hasParserClassName()) {
          size += CodedOutputStream
            .computeStringSize(5, getParserClassName());
        }
        size += getUnknownFields().getSerializedSize();
        memoizedSerializedSize = size;
        return size;
      }

      public static PhoneSetting.SettingModule parseFrom(
          ByteString data)
          throws InvalidProtocolBufferException {
        // The cast narrows the inherited mergeFrom's return type. buildParsed rejects input that lacks
        // module_type.
        return ((PhoneSetting.SettingModule.Builder) newBuilder().mergeFrom(data)).buildParsed();
      }
      public static PhoneSetting.SettingModule parseFrom(
          ByteString data,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return ((PhoneSetting.SettingModule.Builder) newBuilder().mergeFrom(data, extensionRegistry))
                 .buildParsed();
      }
      public static PhoneSetting.SettingModule parseFrom(byte[] data)
          throws InvalidProtocolBufferException {
        return ((PhoneSetting.SettingModule.Builder) newBuilder().mergeFrom(data)).buildParsed();
      }
      public static PhoneSetting.SettingModule parseFrom(
          byte[] data,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return ((PhoneSetting.SettingModule.Builder) newBuilder().mergeFrom(data, extensionRegistry))
                 .buildParsed();
      }
      public static PhoneSetting.SettingModule parseFrom(InputStream input)
          throws IOException {
        return ((PhoneSetting.SettingModule.Builder) newBuilder().mergeFrom(input)).buildParsed();
      }
      public static PhoneSetting.SettingModule parseFrom(
          InputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        return ((PhoneSetting.SettingModule.Builder) newBuilder().mergeFrom(input, extensionRegistry))
                 .buildParsed();
      }
      /**
       * Returns null if the stream ends before any length prefix.
       */
      public static PhoneSetting.SettingModule parseDelimitedFrom(InputStream input)
          throws IOException {
        PhoneSetting.SettingModule.Builder builder = newBuilder();
        if (builder.mergeDelimitedFrom(input)) {
          return builder.buildParsed();
        } else {
          return null;
        }
      }
      public static PhoneSetting.SettingModule parseDelimitedFrom(
          InputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        PhoneSetting.SettingModule.Builder builder = newBuilder();
        if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
          return builder.buildParsed();
        } else {
          return null;
        }
      }
      public static PhoneSetting.SettingModule parseFrom(
          CodedInputStream input)
          throws IOException {
        return ((PhoneSetting.SettingModule.Builder) newBuilder().mergeFrom(input)).buildParsed();
      }
      public static PhoneSetting.SettingModule parseFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        // This mergeFrom is declared on the concrete builder, so no cast is needed.
        return newBuilder().mergeFrom(input, extensionRegistry)
                 .buildParsed();
      }

      public static PhoneSetting.SettingModule.Builder newBuilder() { return PhoneSetting.SettingModule.Builder.create(); }
      public PhoneSetting.SettingModule.Builder newBuilderForType() { return newBuilder(); }
      public static PhoneSetting.SettingModule.Builder newBuilder(PhoneSetting.SettingModule prototype) {
        return newBuilder().mergeFrom(prototype);
      }
      public PhoneSetting.SettingModule.Builder toBuilder() { return newBuilder(this); }

      static {
        // Created without defaults, then PhoneSetting's static block is forced to build the
        // descriptors, then initFields runs.
        defaultInstance = new PhoneSetting.SettingModule(true);
        PhoneSetting.internalForceInit();
        defaultInstance.initFields();
      }

      // @@protoc_insertion_point(class_scope:serializer.SettingModule)

      /**
       * Builder for SettingModule. It owns one mutable SettingModule in result until buildPartial hands
       * it out, and then result becomes null.
       */
      public static final class Builder extends GeneratedMessage.Builder {
        private PhoneSetting.SettingModule result;

        // Construct using PhoneSetting.SettingModule.newBuilder()
        private Builder() {}

        static PhoneSetting.SettingModule.Builder create() {
          PhoneSetting.SettingModule.Builder builder = new PhoneSetting.SettingModule.Builder();
          builder.result = new PhoneSetting.SettingModule();
          return builder;
        }

        protected PhoneSetting.SettingModule internalGetResult() {
          return result;
        }

        /**
         * A new message replaces the old one, so a message already returned stays as it was.
         */
        public PhoneSetting.SettingModule.Builder clear() {
          if (result == null) {
            throw new IllegalStateException(
              "Cannot call clear() after build().");
          }
          result = new PhoneSetting.SettingModule();
          return this;
        }

        public PhoneSetting.SettingModule.Builder clone() {
          return PhoneSetting.SettingModule.Builder.create().mergeFrom(result);
        }

        public Descriptor getDescriptorForType() {
          return PhoneSetting.SettingModule.getDescriptor();
        }

        public PhoneSetting.SettingModule getDefaultInstanceForType() {
          return PhoneSetting.SettingModule.getDefaultInstance();
        }

        public boolean isInitialized() {
          return result.isInitialized();
        }
        /**
         * Fails only when module_type is missing; the other strings and com_uuid may be absent.
         */
        public PhoneSetting.SettingModule build() {
          if (result != null && !isInitialized()) {
            throw newUninitializedMessageException(result);
          }
          return buildPartial();
        }

        /**
         * Used by parseFrom: a missing module_type is reported as InvalidProtocolBufferException.
         */
        final PhoneSetting.SettingModule buildParsed()
            throws InvalidProtocolBufferException {
          if (!isInitialized()) {
            throw newUninitializedMessageException(
              result).asInvalidProtocolBufferException();
          }
          return buildPartial();
        }

        /**
         * Does no required-field check.
         */
        public PhoneSetting.SettingModule buildPartial() {
          if (result == null) {
            throw new IllegalStateException(
              "build() has already been called on this Builder.");
          }
          // Only a list built by add calls is wrapped; the shared empty list is already immutable.
          if (result.comUuid != java.util.Collections.EMPTY_LIST) {
            result.comUuid =
              java.util.Collections.unmodifiableList(result.comUuid);
          }
          PhoneSetting.SettingModule returnMe = result;
          // Cleared so this builder cannot mutate the returned message.
          result = null;
          return returnMe;
        }

        public PhoneSetting.SettingModule.Builder mergeFrom(Message other) {
          if (other instanceof PhoneSetting.SettingModule) {
            return mergeFrom((PhoneSetting.SettingModule)other);
          } else {
            super.mergeFrom(other);
            return this;
          }
        }

        public PhoneSetting.SettingModule.Builder mergeFrom(PhoneSetting.SettingModule other) {
          // This is an identity check: merging the shared default changes nothing.
          if (other == PhoneSetting.SettingModule.getDefaultInstance()) return this;
          // Set strings in other overwrite the current ones, and com_uuid entries are appended without
          // deduplication. For example, merging ["a","b"] into ["a"] gives ["a","a","b"].
          if (other.hasModuleType()) {
            setModuleType(other.getModuleType());
          }
          if (other.hasComClassName()) {
            setComClassName(other.getComClassName());
          }
          if (other.hasComPolicy()) {
            setComPolicy(other.getComPolicy());
          }
          if (!other.comUuid.isEmpty()) {
            // The shared empty list rejects add, so it is replaced first.
            if (result.comUuid.isEmpty()) {
              result.comUuid = new java.util.ArrayList();
            }
            result.comUuid.addAll(other.comUuid);
          }
          if (other.hasParserClassName()) {
            setParserClassName(other.getParserClassName());
          }
          this.mergeUnknownFields(other.getUnknownFields());
          return this;
        }

        public PhoneSetting.SettingModule.Builder mergeFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
          // Keeps unknown fields gathered by earlier merges.
          com.google.protobuf.UnknownFieldSet.Builder unknownFields =
            com.google.protobuf.UnknownFieldSet.newBuilder(
              this.getUnknownFields());
          while (true) {
            // Each tag is field number × 8 + 2 (length-delimited): 10, 18, 26, 34 and 42 for fields 1 to
            // 5. A tag of 0 means the input has ended.
            int tag = input.readTag();
            switch (tag) {
              case 0:
                this.setUnknownFields(unknownFields.build());
                return this;
              default: {
                if (!parseUnknownField(input, unknownFields,
                    extensionRegistry, tag)) {
                  this.setUnknownFields(unknownFields.build());
                  return this;
                }
                break;
              }
              case 10: {
                // If a singular string appears twice in the input, the later value wins.
                setModuleType(input.readString());
                break;
              }
              case 18: {
                setComClassName(input.readString());
                break;
              }
              case 26: {
                setComPolicy(input.readString());
                break;
              }
              case 34: {
                // Each occurrence of field 4 adds one entry, and repeated values are all kept.
                addComUuid(input.readString());
                break;
              }
              case 42: {
                setParserClassName(input.readString());
                break;
              }
            }
          }
        }


        // required string module_type = 1;
        public boolean hasModuleType() {
          return result.hasModuleType();
        }
        public String getModuleType() {
          return result.getModuleType();
        }
        public PhoneSetting.SettingModule.Builder setModuleType(String value) {
          // null is rejected. Use clearModuleType to unset the field.
          if (value == null) {
            throw new NullPointerException();
          }
          result.hasModuleType = true;
          result.moduleType = value;
          return this;
        }
        public PhoneSetting.SettingModule.Builder clearModuleType() {
          result.hasModuleType = false;
          // The has flag is reset along with the value, so the field stops counting as present.
          result.moduleType = PhoneSetting.SettingModule.getDefaultInstance().getModuleType();
          return this;
        }

        // optional string com_class_name = 2;
        public boolean hasComClassName() {
          return result.hasComClassName();
        }
        public String getComClassName() {
          return result.getComClassName();
        }
        public PhoneSetting.SettingModule.Builder setComClassName(String value) {
          if (value == null) {
            throw new NullPointerException();
          }
          result.hasComClassName = true;
          result.comClassName = value;
          return this;
        }
        public PhoneSetting.SettingModule.Builder clearComClassName() {
          result.hasComClassName = false;
          result.comClassName = PhoneSetting.SettingModule.getDefaultInstance().getComClassName();
          return this;
        }

        // optional string com_policy = 3;
        public boolean hasComPolicy() {
          return result.hasComPolicy();
        }
        public String getComPolicy() {
          return result.getComPolicy();
        }
        public PhoneSetting.SettingModule.Builder setComPolicy(String value) {
          if (value == null) {
            throw new NullPointerException();
          }
          result.hasComPolicy = true;
          result.comPolicy = value;
          return this;
        }
        public PhoneSetting.SettingModule.Builder clearComPolicy() {
          result.hasComPolicy = false;
          result.comPolicy = PhoneSetting.SettingModule.getDefaultInstance().getComPolicy();
          return this;
        }

        // repeated string com_uuid = 4;
        public java.util.List<String> getComUuidList() {
          // Read-only view of the builder's list; it reflects later adds.
          return java.util.Collections.unmodifiableList(result.comUuid);
        }
        public int getComUuidCount() {
          return result.getComUuidCount();
        }
        public String getComUuid(int index) {
          return result.getComUuid(index);
        }
        /**
         * index must be below getComUuidCount().
         */
        public PhoneSetting.SettingModule.Builder setComUuid(int index, String value) {
          if (value == null) {
            throw new NullPointerException();
          }
          result.comUuid.set(index, value);
          return this;
        }
        public PhoneSetting.SettingModule.Builder addComUuid(String value) {
          if (value == null) {
            throw new NullPointerException();
          }
          // Swaps out the shared immutable empty list before the first add.
          if (result.comUuid.isEmpty()) {
            result.comUuid = new java.util.ArrayList();
          }
          result.comUuid.add(value);
          return this;
        }
        public PhoneSetting.SettingModule.Builder addAllComUuid(
            Iterable<? extends String> values) {
          // The list is made mutable before adding, just as in addComUuid.
          if (result.comUuid.isEmpty()) {
            result.comUuid = new java.util.ArrayList();
          }
          super.addAll(values, result.comUuid);
          return this;
        }
        public PhoneSetting.SettingModule.Builder clearComUuid() {
          // Returns to the shared empty list; the next add allocates a new one.
          result.comUuid = java.util.Collections.emptyList();
          return this;
        }

        // optional string parser_class_name = 5;
        public boolean hasParserClassName() {
          return result.hasParserClassName();
        }
        public String getParserClassName() {
          return result.getParserClassName();
        }
        public PhoneSetting.SettingModule.Builder setParserClassName(String value) {
          if (value == null) {
            throw new NullPointerException();
          }
          result.hasParserClassName = true;
          result.parserClassName = value;
          return this;
        }
        public PhoneSetting.SettingModule.Builder clearParserClassName() {
          result.hasParserClassName = false;
          result.parserClassName = PhoneSetting.SettingModule.getDefaultInstance().getParserClassName();
          return this;
        }

        // @@protoc_insertion_point(builder_scope:serializer.SettingModule)
      }
    }

    /**
     * Message with a required type_name and nine optional SettingModule fields, numbered 2 to 10. Its
     * package-private fields are written only by its builder.
     */
    public static final class SettingType extends GeneratedMessage {
      // Use PhoneSetting.SettingType.newBuilder() to construct.
      SettingType() {
        initFields();
      }
      /**
       * Skips initFields. At this point SettingModule's default may not be usable yet, so the static
       * block calls initFields later.
       */
      private SettingType(boolean noInit) {}

      /**
       * Shared empty instance. It lacks type_name, so it is not initialized.
       */
      private static final PhoneSetting.SettingType defaultInstance;
      public static PhoneSetting.SettingType getDefaultInstance() {
        return defaultInstance;
      }

      public PhoneSetting.SettingType getDefaultInstanceForType() {
        return defaultInstance;
      }

      /**
       * Reading this field triggers PhoneSetting's static initializer, which assigns it message type 1
       * of the file descriptor.
       */
      public static final Descriptor getDescriptor() {
        return PhoneSetting.settingTypeDescriptor;
      }

      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return PhoneSetting.settingTypeAccessorTable;
      }

      // required string type_name = 1;
      public static final int TYPE_NAME_FIELD_NUMBER = 1;
      /**
       * Presence comes from this flag, not from the string content.
       */
      boolean hasTypeName;
      String typeName = "";
      public boolean hasTypeName() { return hasTypeName; }
      public String getTypeName() { return typeName; }

      // optional .serializer.SettingModule phone_book = 2;
      public static final int PHONE_BOOK_FIELD_NUMBER = 2;
      boolean hasPhoneBook;
      /**
       * Holds SettingModule's default instance until set, so it is non-null once initFields has run.
       * Only hasPhoneBook says whether it is present. The eight module fields below follow the same
       * rule.
       */
      PhoneSetting.SettingModule phoneBook;
      public boolean hasPhoneBook() { return hasPhoneBook; }
      public PhoneSetting.SettingModule getPhoneBook() { return phoneBook; }

      // optional .serializer.SettingModule calendar = 3;
      public static final int CALENDAR_FIELD_NUMBER = 3;
      boolean hasCalendar;
      PhoneSetting.SettingModule calendar;
      public boolean hasCalendar() { return hasCalendar; }
      public PhoneSetting.SettingModule getCalendar() { return calendar; }

      // optional .serializer.SettingModule sms = 4;
      public static final int SMS_FIELD_NUMBER = 4;
      boolean hasSms;
      PhoneSetting.SettingModule sms;
      public boolean hasSms() { return hasSms; }
      public PhoneSetting.SettingModule getSms() { return sms; }

      // optional .serializer.SettingModule book_mark = 5;
      public static final int BOOK_MARK_FIELD_NUMBER = 5;
      boolean hasBookMark;
      PhoneSetting.SettingModule bookMark;
      public boolean hasBookMark() { return hasBookMark; }
      public PhoneSetting.SettingModule getBookMark() { return bookMark; }

      // optional .serializer.SettingModule photo = 6;
      public static final int PHOTO_FIELD_NUMBER = 6;
      boolean hasPhoto;
      PhoneSetting.SettingModule photo;
      public boolean hasPhoto() { return hasPhoto; }
      public PhoneSetting.SettingModule getPhoto() { return photo; }

      // optional .serializer.SettingModule music = 7;
      public static final int MUSIC_FIELD_NUMBER = 7;
      boolean hasMusic;
      PhoneSetting.SettingModule music;
      public boolean hasMusic() { return hasMusic; }
      public PhoneSetting.SettingModule getMusic() { return music; }

      // optional .serializer.SettingModule task = 8;
      public static final int TASK_FIELD_NUMBER = 8;
      boolean hasTask;
      PhoneSetting.SettingModule task;
      public boolean hasTask() { return hasTask; }
      public PhoneSetting.SettingModule getTask() { return task; }

      // optional .serializer.SettingModule alarm = 9;
      public static final int ALARM_FIELD_NUMBER = 9;
      boolean hasAlarm;
      PhoneSetting.SettingModule alarm;
      public boolean hasAlarm() { return hasAlarm; }
      public PhoneSetting.SettingModule getAlarm() { return alarm; }

      // optional .serializer.SettingModule settings = 10;
      public static final int SETTINGS_FIELD_NUMBER = 10;
      boolean hasSettings;
      PhoneSetting.SettingModule settings;
      public boolean hasSettings() { return hasSettings; }
      public PhoneSetting.SettingModule getSettings() { return settings; }

      /**
       * Every module field points at the shared SettingModule default, so the getters return an empty
       * module instead of null when the field is unset.
       */
      private void initFields() {
        phoneBook = PhoneSetting.SettingModule.getDefaultInstance();
        calendar = PhoneSetting.SettingModule.getDefaultInstance();
        sms = PhoneSetting.SettingModule.getDefaultInstance();
        bookMark = PhoneSetting.SettingModule.getDefaultInstance();
        photo = PhoneSetting.SettingModule.getDefaultInstance();
        music = PhoneSetting.SettingModule.getDefaultInstance();
        task = PhoneSetting.SettingModule.getDefaultInstance();
        alarm = PhoneSetting.SettingModule.getDefaultInstance();
        settings = PhoneSetting.SettingModule.getDefaultInstance();
      }
      public final boolean isInitialized() {
        // Modules are checked only when present. The default module stored in unset fields lacks
        // module_type and would otherwise fail the check.
        if (!hasTypeName) return false;
        if (hasPhoneBook()) {
          if (!getPhoneBook().isInitialized()) return false;
        }
        if (hasCalendar()) {
          if (!getCalendar().isInitialized()) return false;
        }
        if (hasSms()) {
          if (!getSms().isInitialized()) return false;
        }
        if (hasBookMark()) {
          if (!getBookMark().isInitialized()) return false;
        }
        if (hasPhoto()) {
          if (!getPhoto().isInitialized()) return false;
        }
        if (hasMusic()) {
          if (!getMusic().isInitialized()) return false;
        }
        if (hasTask()) {
          if (!getTask().isInitialized()) return false;
        }
        if (hasAlarm()) {
          if (!getAlarm().isInitialized()) return false;
        }
        if (hasSettings()) {
          if (!getSettings().isInitialized()) return false;
        }
        return true;
      }

      public void writeTo(CodedOutputStream output)
          throws IOException {
        // Fills the size caches of this message and each present module before writing. writeMessage
        // needs each module's length as a prefix.
        getSerializedSize();
        // Written in field-number order, from 1 to 10, with unknown fields last. Unset modules are
        // skipped even though they hold a non-null default.
        if (hasTypeName()) {
          output.writeString(1, getTypeName());
        }
        if (hasPhoneBook()) {
          output.writeMessage(2, getPhoneBook());
        }
        if (hasCalendar()) {
          output.writeMessage(3, getCalendar());
        }
        if (hasSms()) {
          output.writeMessage(4, getSms());
        }
        if (hasBookMark()) {
          output.writeMessage(5, getBookMark());
        }
        if (hasPhoto()) {
          output.writeMessage(6, getPhoto());
        }
        if (hasMusic()) {
          output.writeMessage(7, getMusic());
        }
        if (hasTask()) {
          output.writeMessage(8, getTask());
        }
        if (hasAlarm()) {
          output.writeMessage(9, getAlarm());
        }
        if (hasSettings()) {
          output.writeMessage(10, getSettings());
        }
        getUnknownFields().writeTo(output);
      }

      /**
       * -1 means not yet computed. The cache is never reset once set.
       */
      private int memoizedSerializedSize = -1;

      public int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) return size;

        size = 0;
        if (hasTypeName()) {
          size += CodedOutputStream
            .computeStringSize(1, getTypeName());
        }
        // Each tag for fields 2 to 10 fits in one byte (the largest is 82). For example, a phone_book
        // of 20 bytes costs 1 tag byte + 1 length byte + 20 = 22.
        if (hasPhoneBook()) {
          size += CodedOutputStream
            .computeMessageSize(2, getPhoneBook());
        }
        if (hasCalendar()) {
          size += CodedOutputStream
            .computeMessageSize(3, getCalendar());
        }
        if (hasSms()) {
          size += CodedOutputStream
            .computeMessageSize(4, getSms());
        }
        if (hasBookMark()) {
          size += CodedOutputStream
            .computeMessageSize(5, getBookMark());
        }
        if (hasPhoto()) {
          size += CodedOutputStream
            .computeMessageSize(6, getPhoto());
        }
        if (hasMusic()) {
          size += CodedOutputStream
            .computeMessageSize(7, getMusic());
        }
        if (hasTask()) {
          size += CodedOutputStream
            .computeMessageSize(8, getTask());
        }
        if (hasAlarm()) {
          size += CodedOutputStream
            .computeMessageSize(9, getAlarm());
        }
        if (hasSettings()) {
          size += CodedOutputStream
            .computeMessageSize(10, getSettings());
        }
        size += getUnknownFields().getSerializedSize();
        memoizedSerializedSize = size;
        return size;
      }

      public static PhoneSetting.SettingType parseFrom(
          ByteString data)
          throws InvalidProtocolBufferException {
        // The cast narrows the inherited mergeFrom's return type. buildParsed rejects a missing
        // type_name or a present module without module_type.
        return ((PhoneSetting.SettingType.Builder) newBuilder().mergeFrom(data)).buildParsed();
      }
      public static PhoneSetting.SettingType parseFrom(
          ByteString data,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return ((PhoneSetting.SettingType.Builder) newBuilder().mergeFrom(data, extensionRegistry))
                 .buildParsed();
      }
      public static PhoneSetting.SettingType parseFrom(byte[] data)
          throws InvalidProtocolBufferException {
        return ((PhoneSetting.SettingType.Builder) newBuilder().mergeFrom(data)).buildParsed();
      }
      public static PhoneSetting.SettingType parseFrom(
          byte[] data,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return ((PhoneSetting.SettingType.Builder) newBuilder().mergeFrom(data, extensionRegistry))
                 .buildParsed();
      }
      public static PhoneSetting.SettingType parseFrom(InputStream input)
          throws IOException {
        return ((PhoneSetting.SettingType.Builder) newBuilder().mergeFrom(input)).buildParsed();
      }
      public static PhoneSetting.SettingType parseFrom(
          InputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        return ((PhoneSetting.SettingType.Builder) newBuilder().mergeFrom(input, extensionRegistry))
                 .buildParsed();
      }
      /**
       * Returns null if the stream ends before any length prefix.
       */
      public static PhoneSetting.SettingType parseDelimitedFrom(InputStream input)
          throws IOException {
        PhoneSetting.SettingType.Builder builder = newBuilder();
        if (builder.mergeDelimitedFrom(input)) {
          return builder.buildParsed();
        } else {
          return null;
        }
      }
      public static PhoneSetting.SettingType parseDelimitedFrom(
          InputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        PhoneSetting.SettingType.Builder builder = newBuilder();
        if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
          return builder.buildParsed();
        } else {
          return null;
        }
      }
      public static PhoneSetting.SettingType parseFrom(
          CodedInputStream input)
          throws IOException {
        return ((PhoneSetting.SettingType.Builder) newBuilder().mergeFrom(input)).buildParsed();
      }
      public static PhoneSetting.SettingType parseFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        // This mergeFrom is declared on the concrete builder, so no cast is needed.
        return newBuilder().mergeFrom(input, extensionRegistry)
                 .buildParsed();
      }

      public static PhoneSetting.SettingType.Builder newBuilder() { return PhoneSetting.SettingType.Builder.create(); }
      public PhoneSetting.SettingType.Builder newBuilderForType() { return newBuilder(); }
      /**
       * Copies the prototype's fields into a fresh builder. Modules are merged by reference where the
       * builder's field is unset.
       */
      public static PhoneSetting.SettingType.Builder newBuilder(PhoneSetting.SettingType prototype) {
        return newBuilder().mergeFrom(prototype);
      }
      public PhoneSetting.SettingType.Builder toBuilder() { return newBuilder(this); }

      static {
        // Created without defaults, then PhoneSetting's static block is forced to build the
        // descriptors, and only then does initFields point the module fields at SettingModule's
        // default.
        defaultInstance = new PhoneSetting.SettingType(true);
        PhoneSetting.internalForceInit();
        defaultInstance.initFields();
      }

      // @@protoc_insertion_point(class_scope:serializer.SettingType)

      /**
       * Builder for SettingType, with a required type_name and nine optional SettingModule fields. All
       * nine share the same set, merge and clear rules, shown in full for phone_book.
       */
      public static final class Builder extends GeneratedMessage.Builder {
        private PhoneSetting.SettingType result;

        // Construct using PhoneSetting.SettingType.newBuilder()
        private Builder() {}

        static PhoneSetting.SettingType.Builder create() {
          PhoneSetting.SettingType.Builder builder = new PhoneSetting.SettingType.Builder();
          builder.result = new PhoneSetting.SettingType();
          return builder;
        }

        protected PhoneSetting.SettingType internalGetResult() {
          return result;
        }

        /**
         * A new message replaces the old one, so a message already returned is not altered.
         */
        public PhoneSetting.SettingType.Builder clear() {
          if (result == null) {
            throw new IllegalStateException(
              "Cannot call clear() after build().");
          }
          result = new PhoneSetting.SettingType();
          return this;
        }

        public PhoneSetting.SettingType.Builder clone() {
          return PhoneSetting.SettingType.Builder.create().mergeFrom(result);
        }

        public Descriptor getDescriptorForType() {
          return PhoneSetting.SettingType.getDescriptor();
        }

        public PhoneSetting.SettingType getDefaultInstanceForType() {
          return PhoneSetting.SettingType.getDefaultInstance();
        }

        public boolean isInitialized() {
          return result.isInitialized();
        }
        /**
         * Fails when type_name is missing, or when any present module lacks module_type.
         */
        public PhoneSetting.SettingType build() {
          if (result != null && !isInitialized()) {
            throw newUninitializedMessageException(result);
          }
          return buildPartial();
        }

        /**
         * Used by parseFrom: required-field failures become InvalidProtocolBufferException.
         */
        final PhoneSetting.SettingType buildParsed()
            throws InvalidProtocolBufferException {
          if (!isInitialized()) {
            throw newUninitializedMessageException(
              result).asInvalidProtocolBufferException();
          }
          return buildPartial();
        }

        /**
         * There are no list fields to wrap. result is dropped so the returned message cannot be changed
         * through this builder.
         */
        public PhoneSetting.SettingType buildPartial() {
          if (result == null) {
            throw new IllegalStateException(
              "build() has already been called on this Builder.");
          }
          PhoneSetting.SettingType returnMe = result;
          result = null;
          return returnMe;
        }

        public PhoneSetting.SettingType.Builder mergeFrom(Message other) {
          if (other instanceof PhoneSetting.SettingType) {
            return mergeFrom((PhoneSetting.SettingType)other);
          } else {
            super.mergeFrom(other);
            return this;
          }
        }

        public PhoneSetting.SettingType.Builder mergeFrom(PhoneSetting.SettingType other) {
          // This is an identity check: merging the shared default is a no-op.
          if (other == PhoneSetting.SettingType.getDefaultInstance()) return this;
          // type_name overwrites the current one. Each present module is merged field by field into the
          // current one instead of replacing it.
          if (other.hasTypeName()) {
            setTypeName(other.getTypeName());
          }
          if (other.hasPhoneBook()) {
            mergePhoneBook(other.getPhoneBook());
          }
          if (other.hasCalendar()) {
            mergeCalendar(other.getCalendar());
          }
          if (other.hasSms()) {
            mergeSms(other.getSms());
          }
          if (other.hasBookMark()) {
            mergeBookMark(other.getBookMark());
          }
          if (other.hasPhoto()) {
            mergePhoto(other.getPhoto());
          }
          if (other.hasMusic()) {
            mergeMusic(other.getMusic());
          }
          if (other.hasTask()) {
            mergeTask(other.getTask());
          }
          if (other.hasAlarm()) {
            mergeAlarm(other.getAlarm());
          }
          if (other.hasSettings()) {
            mergeSettings(other.getSettings());
          }
          this.mergeUnknownFields(other.getUnknownFields());
          return this;
        }

        public PhoneSetting.SettingType.Builder mergeFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
          // Keeps unknown fields already held by this builder.
          com.google.protobuf.UnknownFieldSet.Builder unknownFields =
            com.google.protobuf.UnknownFieldSet.newBuilder(
              this.getUnknownFields());
          while (true) {
            // Tags are field number × 8 + 2: 10 for type_name, then 18, 26 and so on up to 82 for
            // settings (10 × 8 + 2). A tag of 0 means the input has ended.
            int tag = input.readTag();
            switch (tag) {
              case 0:
                this.setUnknownFields(unknownFields.build());
                return this;
              default: {
                // A false result means an end-group tag was read, which ends this message.
                if (!parseUnknownField(input, unknownFields,
                    extensionRegistry, tag)) {
                  this.setUnknownFields(unknownFields.build());
                  return this;
                }
                break;
              }
              case 10: {
                setTypeName(input.readString());
                break;
              }
              case 18: {
                // Seeding the sub-builder with the current phone_book makes a repeated occurrence merge
                // into the earlier one rather than replace it. Every module case below does the same.
                PhoneSetting.SettingModule.Builder subBuilder = PhoneSetting.SettingModule.newBuilder();
                if (hasPhoneBook()) {
                  subBuilder.mergeFrom(getPhoneBook());
                }
                input.readMessage(subBuilder, extensionRegistry);
                // buildPartial leaves a missing module_type inside to be reported by the outer
                // buildParsed.
                setPhoneBook(subBuilder.buildPartial());
                break;
              }
              case 26: {
                PhoneSetting.SettingModule.Builder subBuilder = PhoneSetting.SettingModule.newBuilder();
                if (hasCalendar()) {
                  subBuilder.mergeFrom(getCalendar());
                }
                input.readMessage(subBuilder, extensionRegistry);
                setCalendar(subBuilder.buildPartial());
                break;
              }
              case 34: {
                PhoneSetting.SettingModule.Builder subBuilder = PhoneSetting.SettingModule.newBuilder();
                if (hasSms()) {
                  subBuilder.mergeFrom(getSms());
                }
                input.readMessage(subBuilder, extensionRegistry);
                setSms(subBuilder.buildPartial());
                break;
              }
              case 42: {
                PhoneSetting.SettingModule.Builder subBuilder = PhoneSetting.SettingModule.newBuilder();
                if (hasBookMark()) {
                  subBuilder.mergeFrom(getBookMark());
                }
                input.readMessage(subBuilder, extensionRegistry);
                setBookMark(subBuilder.buildPartial());
                break;
              }
              case 50: {
                PhoneSetting.SettingModule.Builder subBuilder = PhoneSetting.SettingModule.newBuilder();
                if (hasPhoto()) {
                  subBuilder.mergeFrom(getPhoto());
                }
                input.readMessage(subBuilder, extensionRegistry);
                setPhoto(subBuilder.buildPartial());
                break;
              }
              case 58: {
                PhoneSetting.SettingModule.Builder subBuilder = PhoneSetting.SettingModule.newBuilder();
                if (hasMusic()) {
                  subBuilder.mergeFrom(getMusic());
                }
                input.readMessage(subBuilder, extensionRegistry);
                setMusic(subBuilder.buildPartial());
                break;
              }
              case 66: {
                PhoneSetting.SettingModule.Builder subBuilder = PhoneSetting.SettingModule.newBuilder();
                if (hasTask()) {
                  subBuilder.mergeFrom(getTask());
                }
                input.readMessage(subBuilder, extensionRegistry);
                setTask(subBuilder.buildPartial());
                break;
              }
              case 74: {
                PhoneSetting.SettingModule.Builder subBuilder = PhoneSetting.SettingModule.newBuilder();
                if (hasAlarm()) {
                  subBuilder.mergeFrom(getAlarm());
                }
                input.readMessage(subBuilder, extensionRegistry);
                setAlarm(subBuilder.buildPartial());
                break;
              }
              case 82: {
                PhoneSetting.SettingModule.Builder subBuilder = PhoneSetting.SettingModule.newBuilder();
                if (hasSettings()) {
                  subBuilder.mergeFrom(getSettings());
                }
                input.readMessage(subBuilder, extensionRegistry);
                setSettings(subBuilder.buildPartial());
                break;
              }
            }
          }
        }


        // required string type_name = 1;
        public boolean hasTypeName() {
          return result.hasTypeName();
        }
        public String getTypeName() {
          return result.getTypeName();
        }
        /**
         * null is rejected; use clearTypeName to unset the field.
         */
        public PhoneSetting.SettingType.Builder setTypeName(String value) {
          if (value == null) {
            throw new NullPointerException();
          }
          result.hasTypeName = true;
          result.typeName = value;
          return this;
        }
        public PhoneSetting.SettingType.Builder clearTypeName() {
          result.hasTypeName = false;
          result.typeName = PhoneSetting.SettingType.getDefaultInstance().getTypeName();
          return this;
        }

        // optional .serializer.SettingModule phone_book = 2;
        public boolean hasPhoneBook() {
          return result.hasPhoneBook();
        }
        public PhoneSetting.SettingModule getPhoneBook() {
          return result.getPhoneBook();
        }
        /**
         * Replaces any current phone_book outright; use mergePhoneBook to combine the two instead.
         */
        public PhoneSetting.SettingType.Builder setPhoneBook(PhoneSetting.SettingModule value) {
          if (value == null) {
            throw new NullPointerException();
          }
          result.hasPhoneBook = true;
          result.phoneBook = value;
          return this;
        }
        /**
         * build() throws if the module lacks module_type and leaves builderForValue unusable afterwards.
         */
        public PhoneSetting.SettingType.Builder setPhoneBook(PhoneSetting.SettingModule.Builder builderForValue) {
          result.hasPhoneBook = true;
          result.phoneBook = builderForValue.build();
          return this;
        }
        public PhoneSetting.SettingType.Builder mergePhoneBook(PhoneSetting.SettingModule value) {
          // A merge happens only when a real value is present. When the field is unset or still holds
          // the shared default, value is stored by reference.
          if (result.hasPhoneBook() &&
              result.phoneBook != PhoneSetting.SettingModule.getDefaultInstance()) {
            // Builds a new merged module, leaving both the previous module and value unchanged.
            result.phoneBook =
              PhoneSetting.SettingModule.newBuilder(result.phoneBook).mergeFrom(value).buildPartial();
          } else {
            result.phoneBook = value;
          }
          // Marked present even when value is the default instance.
          result.hasPhoneBook = true;
          return this;
        }
        public PhoneSetting.SettingType.Builder clearPhoneBook() {
          // Reset to the default instance rather than null, so getPhoneBook never returns null after a
          // clear.
          result.hasPhoneBook = false;
          result.phoneBook = PhoneSetting.SettingModule.getDefaultInstance();
          return this;
        }

        // optional .serializer.SettingModule calendar = 3;
        public boolean hasCalendar() {
          return result.hasCalendar();
        }
        public PhoneSetting.SettingModule getCalendar() {
          return result.getCalendar();
        }
        public PhoneSetting.SettingType.Builder setCalendar(PhoneSetting.SettingModule value) {
          if (value == null) {
            throw new NullPointerException();
          }
          result.hasCalendar = true;
          result.calendar = value;
          return this;
        }
        public PhoneSetting.SettingType.Builder setCalendar(PhoneSetting.SettingModule.Builder builderForValue) {
          result.hasCalendar = true;
          result.calendar = builderForValue.build();
          return this;
        }
        /**
         * Same rules as mergePhoneBook.
         */
        public PhoneSetting.SettingType.Builder mergeCalendar(PhoneSetting.SettingModule value) {
          if (result.hasCalendar() &&
              result.calendar != PhoneSetting.SettingModule.getDefaultInstance()) {
            result.calendar =
              PhoneSetting.SettingModule.newBuilder(result.calendar).mergeFrom(value).buildPartial();
          } else {
            result.calendar = value;
          }
          result.hasCalendar = true;
          return this;
        }
        /**
         * Reset to the default instance, not null.
         */
        public PhoneSetting.SettingType.Builder clearCalendar() {
          result.hasCalendar = false;
          result.calendar = PhoneSetting.SettingModule.getDefaultInstance();
          return this;
        }

        // optional .serializer.SettingModule sms = 4;
        public boolean hasSms() {
          return result.hasSms();
        }
        public PhoneSetting.SettingModule getSms() {
          return result.getSms();
        }
        public PhoneSetting.SettingType.Builder setSms(PhoneSetting.SettingModule value) {
          if (value == null) {
            throw new NullPointerException();
          }
          result.hasSms = true;
          result.sms = value;
          return this;
        }
        public PhoneSetting.SettingType.Builder setSms(PhoneSetting.SettingModule.Builder builderForValue) {
          result.hasSms = true;
          result.sms = builderForValue.build();
          return this;
        }
        /**
         * Same rules as mergePhoneBook.
         */
        public PhoneSetting.SettingType.Builder mergeSms(PhoneSetting.SettingModule value) {
          if (result.hasSms() &&
              result.sms != PhoneSetting.SettingModule.getDefaultInstance()) {
            result.sms =
              PhoneSetting.SettingModule.newBuilder(result.sms).mergeFrom(value).buildPartial();
          } else {
            result.sms = value;
          }
          result.hasSms = true;
          return this;
        }
        /**
         * Reset to the default instance, not null.
         */
        public PhoneSetting.SettingType.Builder clearSms() {
          result.hasSms = false;
          result.sms = PhoneSetting.SettingModule.getDefaultInstance();
          return this;
        }

        // optional .serializer.SettingModule book_mark = 5;
        public boolean hasBookMark() {
          return result.hasBookMark();
        }
        public PhoneSetting.SettingModule getBookMark() {
          return result.getBookMark();
        }
        public PhoneSetting.SettingType.Builder setBookMark(PhoneSetting.SettingModule value) {
          if (value == null) {
            throw new NullPointerException();
          }
          result.hasBookMark = true;
          result.bookMark = value;
          return this;
        }
        public PhoneSetting.SettingType.Builder setBookMark(PhoneSetting.SettingModule.Builder builderForValue) {
          result.hasBookMark = true;
          result.bookMark = builderForValue.build();
          return this;
        }
        /**
         * Same rules as mergePhoneBook.
         */
        public PhoneSetting.SettingType.Builder mergeBookMark(PhoneSetting.SettingModule value) {
          if (result.hasBookMark() &&
              result.bookMark != PhoneSetting.SettingModule.getDefaultInstance()) {
            result.bookMark =
              PhoneSetting.SettingModule.newBuilder(result.bookMark).mergeFrom(value).buildPartial();
          } else {
            result.bookMark = value;
          }
          result.hasBookMark = true;
          return this;
        }
        /**
         * Reset to the default instance, not null.
         */
        public PhoneSetting.SettingType.Builder clearBookMark() {
          result.hasBookMark = false;
          result.bookMark = PhoneSetting.SettingModule.getDefaultInstance();
          return this;
        }

        // optional .serializer.SettingModule photo = 6;
        public boolean hasPhoto() {
          return result.hasPhoto();
        }
        public PhoneSetting.SettingModule getPhoto() {
          return result.getPhoto();
        }
        public PhoneSetting.SettingType.Builder setPhoto(PhoneSetting.SettingModule value) {
          if (value == null) {
            throw new NullPointerException();
          }
          result.hasPhoto = true;
          result.photo = value;
          return this;
        }
        public PhoneSetting.SettingType.Builder setPhoto(PhoneSetting.SettingModule.Builder builderForValue) {
          result.hasPhoto = true;
          result.photo = builderForValue.build();
          return this;
        }
        /**
         * Same rules as mergePhoneBook.
         */
        public PhoneSetting.SettingType.Builder mergePhoto(PhoneSetting.SettingModule value) {
          if (result.hasPhoto() &&
              result.photo != PhoneSetting.SettingModule.getDefaultInstance()) {
            result.photo =
              PhoneSetting.SettingModule.newBuilder(result.photo).mergeFrom(value).buildPartial();
          } else {
            result.photo = value;
          }
          result.hasPhoto = true;
          return this;
        }
        /**
         * Reset to the default instance, not null.
         */
        public PhoneSetting.SettingType.Builder clearPhoto() {
          result.hasPhoto = false;
          result.photo = PhoneSetting.SettingModule.getDefaultInstance();
          return this;
        }

        // optional .serializer.SettingModule music = 7;
        public boolean hasMusic() {
          return result.hasMusic();
        }
        public PhoneSetting.SettingModule getMusic() {
          return result.getMusic();
        }
        public PhoneSetting.SettingType.Builder setMusic(PhoneSetting.SettingModule value) {
          if (value == null) {
            throw new NullPointerException();
          }
          result.hasMusic = true;
          result.music = value;
          return this;
        }
        public PhoneSetting.SettingType.Builder setMusic(PhoneSetting.SettingModule.Builder builderForValue) {
          result.hasMusic = true;
          result.music = builderForValue.build();
          return this;
        }
        /**
         * Same rules as mergePhoneBook.
         */
        public PhoneSetting.SettingType.Builder mergeMusic(PhoneSetting.SettingModule value) {
          if (result.hasMusic() &&
              result.music != PhoneSetting.SettingModule.getDefaultInstance()) {
            result.music =
              PhoneSetting.SettingModule.newBuilder(result.music).mergeFrom(value).buildPartial();
          } else {
            result.music = value;
          }
          result.hasMusic = true;
          return this;
        }
        /**
         * Reset to the default instance, not null.
         */
        public PhoneSetting.SettingType.Builder clearMusic() {
          result.hasMusic = false;
          result.music = PhoneSetting.SettingModule.getDefaultInstance();
          return this;
        }

        // optional .serializer.SettingModule task = 8;
        public boolean hasTask() {
          return result.hasTask();
        }
        public PhoneSetting.SettingModule getTask() {
          return result.getTask();
        }
        public PhoneSetting.SettingType.Builder setTask(PhoneSetting.SettingModule value) {
          if (value == null) {
            throw new NullPointerException();
          }
          result.hasTask = true;
          result.task = value;
          return this;
        }
        public PhoneSetting.SettingType.Builder setTask(PhoneSetting.SettingModule.Builder builderForValue) {
          result.hasTask = true;
          result.task = builderForValue.build();
          return this;
        }
        /**
         * Same rules as mergePhoneBook.
         */
        public PhoneSetting.SettingType.Builder mergeTask(PhoneSetting.SettingModule value) {
          if (result.hasTask() &&
              result.task != PhoneSetting.SettingModule.getDefaultInstance()) {
            result.task =
              PhoneSetting.SettingModule.newBuilder(result.task).mergeFrom(value).buildPartial();
          } else {
            result.task = value;
          }
          result.hasTask = true;
          return this;
        }
        /**
         * Reset to the default instance, not null.
         */
        public PhoneSetting.SettingType.Builder clearTask() {
          result.hasTask = false;
          result.task = PhoneSetting.SettingModule.getDefaultInstance();
          return this;
        }

        // optional .serializer.SettingModule alarm = 9;
        public boolean hasAlarm() {
          return result.hasAlarm();
        }
        public PhoneSetting.SettingModule getAlarm() {
          return result.getAlarm();
        }
        public PhoneSetting.SettingType.Builder setAlarm(PhoneSetting.SettingModule value) {
          if (value == null) {
            throw new NullPointerException();
          }
          result.hasAlarm = true;
          result.alarm = value;
          return this;
        }
        public PhoneSetting.SettingType.Builder setAlarm(PhoneSetting.SettingModule.Builder builderForValue) {
          result.hasAlarm = true;
          result.alarm = builderForValue.build();
          return this;
        }
        /**
         * Same rules as mergePhoneBook.
         */
        public PhoneSetting.SettingType.Builder mergeAlarm(PhoneSetting.SettingModule value) {
          if (result.hasAlarm() &&
              result.alarm != PhoneSetting.SettingModule.getDefaultInstance()) {
            result.alarm =
              PhoneSetting.SettingModule.newBuilder(result.alarm).mergeFrom(value).buildPartial();
          } else {
            result.alarm = value;
          }
          result.hasAlarm = true;
          return this;
        }
        /**
         * Reset to the default instance, not null.
         */
        public PhoneSetting.SettingType.Builder clearAlarm() {
          result.hasAlarm = false;
          result.alarm = PhoneSetting.SettingModule.getDefaultInstance();
          return this;
        }

        // optional .serializer.SettingModule settings = 10;
        public boolean hasSettings() {
          return result.hasSettings();
        }
        public PhoneSetting.SettingModule getSettings() {
          return result.getSettings();
        }
        public PhoneSetting.SettingType.Builder setSettings(PhoneSetting.SettingModule value) {
          if (value == null) {
            throw new NullPointerException();
          }
          result.hasSettings = true;
          result.settings = value;
          return this;
        }
        public PhoneSetting.SettingType.Builder setSettings(PhoneSetting.SettingModule.Builder builderForValue) {
          result.hasSettings = true;
          result.settings = builderForValue.build();
          return this;
        }
        /**
         * Same rules as mergePhoneBook.
         */
        public PhoneSetting.SettingType.Builder mergeSettings(PhoneSetting.SettingModule value) {
          if (result.hasSettings() &&
              result.settings != PhoneSetting.SettingModule.getDefaultInstance()) {
            result.settings =
              PhoneSetting.SettingModule.newBuilder(result.settings).mergeFrom(value).buildPartial();
          } else {
            result.settings = value;
          }
          result.hasSettings = true;
          return this;
        }
        /**
         * Reset to the default instance, not null.
         */
        public PhoneSetting.SettingType.Builder clearSettings() {
          result.hasSettings = false;
          result.settings = PhoneSetting.SettingModule.getDefaultInstance();
          return this;
        }

        // @@protoc_insertion_point(builder_scope:serializer.SettingType)
      }
    }

    // @@protoc_insertion_point(outer_class_scope)
}
