package com.lorritor.serializer;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

/**
 * Message with a required module_type, optional com_class_name, com_policy and parser_class_name,
 * and a list of com_uuid strings.
 */
public final class PhoneSetting$SettingModule extends GeneratedMessage {
  // Use PhoneSetting$SettingModule.newBuilder() to construct.
  PhoneSetting$SettingModule() {
    initFields();
  }
  /**
   * Used only for the default instance, before PhoneSetting's descriptors are forced to load.
   */
  private PhoneSetting$SettingModule(boolean noInit) {}

  /**
   * Shared empty instance. It lacks module_type, so isInitialized is false for it.
   */
  private static final PhoneSetting$SettingModule defaultInstance;
  public static PhoneSetting$SettingModule getDefaultInstance() {
    return defaultInstance;
  }

  public PhoneSetting$SettingModule getDefaultInstanceForType() {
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

  public static PhoneSetting$SettingModule parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    // The cast narrows the inherited mergeFrom's return type. buildParsed rejects input that lacks
    // module_type.
    return ((PhoneSetting$SettingModule$Builder) newBuilder().mergeFrom(data)).buildParsed();
  }
  public static PhoneSetting$SettingModule parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return ((PhoneSetting$SettingModule$Builder) newBuilder().mergeFrom(data, extensionRegistry))
             .buildParsed();
  }
  public static PhoneSetting$SettingModule parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return ((PhoneSetting$SettingModule$Builder) newBuilder().mergeFrom(data)).buildParsed();
  }
  public static PhoneSetting$SettingModule parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return ((PhoneSetting$SettingModule$Builder) newBuilder().mergeFrom(data, extensionRegistry))
             .buildParsed();
  }
  public static PhoneSetting$SettingModule parseFrom(InputStream input)
      throws IOException {
    return ((PhoneSetting$SettingModule$Builder) newBuilder().mergeFrom(input)).buildParsed();
  }
  public static PhoneSetting$SettingModule parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return ((PhoneSetting$SettingModule$Builder) newBuilder().mergeFrom(input, extensionRegistry))
             .buildParsed();
  }
  /**
   * Returns null if the stream ends before any length prefix.
   */
  public static PhoneSetting$SettingModule parseDelimitedFrom(InputStream input)
      throws IOException {
    PhoneSetting$SettingModule$Builder builder = newBuilder();
    if (builder.mergeDelimitedFrom(input)) {
      return builder.buildParsed();
    } else {
      return null;
    }
  }
  public static PhoneSetting$SettingModule parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    PhoneSetting$SettingModule$Builder builder = newBuilder();
    if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
      return builder.buildParsed();
    } else {
      return null;
    }
  }
  public static PhoneSetting$SettingModule parseFrom(
      CodedInputStream input)
      throws IOException {
    return ((PhoneSetting$SettingModule$Builder) newBuilder().mergeFrom(input)).buildParsed();
  }
  public static PhoneSetting$SettingModule parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    // This mergeFrom is declared on the concrete builder, so no cast is needed.
    return newBuilder().mergeFrom(input, extensionRegistry)
             .buildParsed();
  }

  public static PhoneSetting$SettingModule$Builder newBuilder() { return PhoneSetting$SettingModule$Builder.create(); }
  public PhoneSetting$SettingModule$Builder newBuilderForType() { return newBuilder(); }
  public static PhoneSetting$SettingModule$Builder newBuilder(PhoneSetting$SettingModule prototype) {
    return newBuilder().mergeFrom(prototype);
  }
  public PhoneSetting$SettingModule$Builder toBuilder() { return newBuilder(this); }

  static {
    // Created without defaults, then PhoneSetting's static block is forced to build the
    // descriptors, then initFields runs.
    defaultInstance = new PhoneSetting$SettingModule(true);
    PhoneSetting.internalForceInit();
    defaultInstance.initFields();
  }

  // @@protoc_insertion_point(class_scope:serializer.SettingModule)
}
