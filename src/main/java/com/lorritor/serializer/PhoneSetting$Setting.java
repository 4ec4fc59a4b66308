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
 * Message with a required type_map_to_index and a list of SettingType entries. Its package-private
 * fields are written only by its builder, until build.
 */
public final class PhoneSetting$Setting extends GeneratedMessage {
  // Use PhoneSetting$Setting.newBuilder() to construct.
  PhoneSetting$Setting() {
    initFields();
  }
  /**
   * Skips initFields; it is used only to create the default instance before PhoneSetting's
   * descriptors are forced to load.
   */
  private PhoneSetting$Setting(boolean noInit) {}

  /**
   * Shared empty message, never built by a builder. Merge code compares against it by identity.
   */
  private static final PhoneSetting$Setting defaultInstance;
  public static PhoneSetting$Setting getDefaultInstance() {
    return defaultInstance;
  }

  public PhoneSetting$Setting getDefaultInstanceForType() {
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
  public PhoneSetting$SettingType getSettingTypes(int index) {
    return (PhoneSetting$SettingType) settingTypes.get(index);
  }

  private void initFields() {
  }
  public final boolean isInitialized() {
    // Nested entries are checked as well, so a single SettingType without type_name makes the
    // whole Setting uninitialized.
    if (!hasTypeMapToIndex) return false;
    Iterator iter$ = getSettingTypesList().iterator();
    while (iter$.hasNext()) {
      if (!((PhoneSetting$SettingType) iter$.next()).isInitialized()) return false;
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
      output.writeMessage(2, (PhoneSetting$SettingType) iter$.next());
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
        .computeMessageSize(2, (PhoneSetting$SettingType) iter$.next());
    }
    size += getUnknownFields().getSerializedSize();
    memoizedSerializedSize = size;
    return size;
  }

  public static PhoneSetting$Setting parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    // The cast is needed because the inherited mergeFrom returns the base builder type.
    // buildParsed turns a missing required field into InvalidProtocolBufferException.
    return ((PhoneSetting$Setting$Builder) newBuilder().mergeFrom(data)).buildParsed();
  }
  public static PhoneSetting$Setting parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return ((PhoneSetting$Setting$Builder) newBuilder().mergeFrom(data, extensionRegistry))
             .buildParsed();
  }
  public static PhoneSetting$Setting parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return ((PhoneSetting$Setting$Builder) newBuilder().mergeFrom(data)).buildParsed();
  }
  public static PhoneSetting$Setting parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return ((PhoneSetting$Setting$Builder) newBuilder().mergeFrom(data, extensionRegistry))
             .buildParsed();
  }
  public static PhoneSetting$Setting parseFrom(InputStream input)
      throws IOException {
    return ((PhoneSetting$Setting$Builder) newBuilder().mergeFrom(input)).buildParsed();
  }
  public static PhoneSetting$Setting parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return ((PhoneSetting$Setting$Builder) newBuilder().mergeFrom(input, extensionRegistry))
             .buildParsed();
  }
  /**
   * Returns null when the stream ends before any length prefix, rather than returning an empty
   * message.
   */
  public static PhoneSetting$Setting parseDelimitedFrom(InputStream input)
      throws IOException {
    PhoneSetting$Setting$Builder builder = newBuilder();
    if (builder.mergeDelimitedFrom(input)) {
      return builder.buildParsed();
    } else {
      return null;
    }
  }
  public static PhoneSetting$Setting parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    PhoneSetting$Setting$Builder builder = newBuilder();
    if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
      return builder.buildParsed();
    } else {
      return null;
    }
  }
  public static PhoneSetting$Setting parseFrom(
      CodedInputStream input)
      throws IOException {
    return ((PhoneSetting$Setting$Builder) newBuilder().mergeFrom(input)).buildParsed();
  }
  public static PhoneSetting$Setting parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    // No cast is needed here: this mergeFrom overload is declared on the concrete builder.
    return newBuilder().mergeFrom(input, extensionRegistry)
             .buildParsed();
  }

  public static PhoneSetting$Setting$Builder newBuilder() { return PhoneSetting$Setting$Builder.create(); }
  public PhoneSetting$Setting$Builder newBuilderForType() { return newBuilder(); }
  public static PhoneSetting$Setting$Builder newBuilder(PhoneSetting$Setting prototype) {
    // Copies the prototype's fields into a fresh builder; the prototype itself is not touched.
    return newBuilder().mergeFrom(prototype);
  }
  public PhoneSetting$Setting$Builder toBuilder() { return newBuilder(this); }

  static {
    // The order matters. Create the instance without defaults, force PhoneSetting's static block
    // to build the descriptors, then apply the field defaults.
    defaultInstance = new PhoneSetting$Setting(true);
    PhoneSetting.internalForceInit();
    defaultInstance.initFields();
  }

  // @@protoc_insertion_point(class_scope:serializer.Setting)
}
