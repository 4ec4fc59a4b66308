package com.lorritor.serializer;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;

import java.io.IOException;

/**
 * Builder for Setting. It owns one mutable Setting in result until buildPartial hands it out.
 * After that result is null, and any method that reads result fails.
 */
public final class PhoneSetting$Setting$Builder extends GeneratedMessage.Builder {
  private PhoneSetting$Setting result;

  // Construct using PhoneSetting$Setting.newBuilder()
  private PhoneSetting$Setting$Builder() {}

  static PhoneSetting$Setting$Builder create() {
    PhoneSetting$Setting$Builder builder = new PhoneSetting$Setting$Builder();
    builder.result = new PhoneSetting$Setting();
    return builder;
  }

  protected PhoneSetting$Setting internalGetResult() {
    return result;
  }

  /**
   * A new message replaces the old one rather than resetting its fields, so a message already
   * handed out by buildPartial is not changed.
   */
  public PhoneSetting$Setting$Builder clear() {
    if (result == null) {
      throw new IllegalStateException(
        "Cannot call clear() after build().");
    }
    result = new PhoneSetting$Setting();
    return this;
  }

  public PhoneSetting$Setting$Builder clone() {
    return PhoneSetting$Setting$Builder.create().mergeFrom(result);
  }

  public Descriptor getDescriptorForType() {
    return PhoneSetting$Setting.getDescriptor();
  }

  public PhoneSetting$Setting getDefaultInstanceForType() {
    return PhoneSetting$Setting.getDefaultInstance();
  }

  public boolean isInitialized() {
    return result.isInitialized();
  }
  /**
   * Fails when type_map_to_index is missing or any SettingType entry lacks type_name. A second
   * call reaches buildPartial, which throws IllegalStateException.
   */
  public PhoneSetting$Setting build() {
    if (result != null && !isInitialized()) {
      throw newUninitializedMessageException(result);
    }
    return buildPartial();
  }

  /**
   * Used by the parseFrom methods. A missing required field becomes InvalidProtocolBufferException
   * instead of the unchecked exception that build throws.
   */
  final PhoneSetting$Setting buildParsed()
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
  public PhoneSetting$Setting buildPartial() {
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
    PhoneSetting$Setting returnMe = result;
    // Dropping the reference stops this builder from mutating the message it just returned.
    result = null;
    return returnMe;
  }

  public PhoneSetting$Setting$Builder mergeFrom(Message other) {
    if (other instanceof PhoneSetting$Setting) {
      return mergeFrom((PhoneSetting$Setting)other);
    } else {
      super.mergeFrom(other);
      return this;
    }
  }

  public PhoneSetting$Setting$Builder mergeFrom(PhoneSetting$Setting other) {
    // This is an identity check: merging the shared default instance would change nothing.
    if (other == PhoneSetting$Setting.getDefaultInstance()) return this;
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

  public PhoneSetting$Setting$Builder mergeFrom(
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
          PhoneSetting$SettingType$Builder subBuilder = PhoneSetting$SettingType.newBuilder();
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
  public PhoneSetting$Setting$Builder setTypeMapToIndex(String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    result.hasTypeMapToIndex = true;
    result.typeMapToIndex = value;
    return this;
  }
  public PhoneSetting$Setting$Builder clearTypeMapToIndex() {
    result.hasTypeMapToIndex = false;
    result.typeMapToIndex = PhoneSetting$Setting.getDefaultInstance().getTypeMapToIndex();
    return this;
  }

  // repeated .serializer.SettingType setting_types = 2;
  public java.util.List<PhoneSetting$SettingType> getSettingTypesList() {
    // Read-only view that reflects later adds but rejects writes from the caller.
    return java.util.Collections.unmodifiableList(result.settingTypes);
  }
  public int getSettingTypesCount() {
    return result.getSettingTypesCount();
  }
  public PhoneSetting$SettingType getSettingTypes(int index) {
    return result.getSettingTypes(index);
  }
  /**
   * index must be below getSettingTypesCount().
   */
  public PhoneSetting$Setting$Builder setSettingTypes(int index, PhoneSetting$SettingType value) {
    if (value == null) {
      throw new NullPointerException();
    }
    result.settingTypes.set(index, value);
    return this;
  }
  public PhoneSetting$Setting$Builder setSettingTypes(int index, PhoneSetting$SettingType$Builder builderForValue) {
    // build() throws if the SettingType lacks type_name, and leaves builderForValue unusable
    // afterwards.
    result.settingTypes.set(index, builderForValue.build());
    return this;
  }
  public PhoneSetting$Setting$Builder addSettingTypes(PhoneSetting$SettingType value) {
    if (value == null) {
      throw new NullPointerException();
    }
    if (result.settingTypes.isEmpty()) {
      result.settingTypes = new java.util.ArrayList();
    }
    result.settingTypes.add(value);
    return this;
  }
  public PhoneSetting$Setting$Builder addSettingTypes(PhoneSetting$SettingType$Builder builderForValue) {
    if (result.settingTypes.isEmpty()) {
      result.settingTypes = new java.util.ArrayList();
    }
    result.settingTypes.add(builderForValue.build());
    return this;
  }
  public PhoneSetting$Setting$Builder addAllSettingTypes(
      Iterable<? extends PhoneSetting$SettingType> values) {
    if (result.settingTypes.isEmpty()) {
      result.settingTypes = new java.util.ArrayList();
    }
    super.addAll(values, result.settingTypes);
    return this;
  }
  public PhoneSetting$Setting$Builder clearSettingTypes() {
    // Returns to the shared immutable empty list; the next add swaps in a fresh ArrayList.
    result.settingTypes = java.util.Collections.emptyList();
    return this;
  }

  // @@protoc_insertion_point(builder_scope:serializer.Setting)
}
