package com.lorritor.serializer;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;

import java.io.IOException;

/**
 * Builder for SettingModule. It owns one mutable SettingModule in result until buildPartial hands
 * it out, and then result becomes null.
 */
public final class PhoneSetting$SettingModule$Builder extends GeneratedMessage.Builder {
  private PhoneSetting$SettingModule result;

  // Construct using PhoneSetting$SettingModule.newBuilder()
  private PhoneSetting$SettingModule$Builder() {}

  static PhoneSetting$SettingModule$Builder create() {
    PhoneSetting$SettingModule$Builder builder = new PhoneSetting$SettingModule$Builder();
    builder.result = new PhoneSetting$SettingModule();
    return builder;
  }

  protected PhoneSetting$SettingModule internalGetResult() {
    return result;
  }

  /**
   * A new message replaces the old one, so a message already returned stays as it was.
   */
  public PhoneSetting$SettingModule$Builder clear() {
    if (result == null) {
      throw new IllegalStateException(
        "Cannot call clear() after build().");
    }
    result = new PhoneSetting$SettingModule();
    return this;
  }

  public PhoneSetting$SettingModule$Builder clone() {
    return PhoneSetting$SettingModule$Builder.create().mergeFrom(result);
  }

  public Descriptor getDescriptorForType() {
    return PhoneSetting$SettingModule.getDescriptor();
  }

  public PhoneSetting$SettingModule getDefaultInstanceForType() {
    return PhoneSetting$SettingModule.getDefaultInstance();
  }

  public boolean isInitialized() {
    return result.isInitialized();
  }
  /**
   * Fails only when module_type is missing; the other strings and com_uuid may be absent.
   */
  public PhoneSetting$SettingModule build() {
    if (result != null && !isInitialized()) {
      throw newUninitializedMessageException(result);
    }
    return buildPartial();
  }

  /**
   * Used by parseFrom: a missing module_type is reported as InvalidProtocolBufferException.
   */
  final PhoneSetting$SettingModule buildParsed()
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
  public PhoneSetting$SettingModule buildPartial() {
    if (result == null) {
      throw new IllegalStateException(
        "build() has already been called on this Builder.");
    }
    // Only a list built by add calls is wrapped; the shared empty list is already immutable.
    if (result.comUuid != java.util.Collections.EMPTY_LIST) {
      result.comUuid =
        java.util.Collections.unmodifiableList(result.comUuid);
    }
    PhoneSetting$SettingModule returnMe = result;
    // Cleared so this builder cannot mutate the returned message.
    result = null;
    return returnMe;
  }

  public PhoneSetting$SettingModule$Builder mergeFrom(Message other) {
    if (other instanceof PhoneSetting$SettingModule) {
      return mergeFrom((PhoneSetting$SettingModule)other);
    } else {
      super.mergeFrom(other);
      return this;
    }
  }

  public PhoneSetting$SettingModule$Builder mergeFrom(PhoneSetting$SettingModule other) {
    // This is an identity check: merging the shared default changes nothing.
    if (other == PhoneSetting$SettingModule.getDefaultInstance()) return this;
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

  public PhoneSetting$SettingModule$Builder mergeFrom(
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
  public PhoneSetting$SettingModule$Builder setModuleType(String value) {
    // null is rejected. Use clearModuleType to unset the field.
    if (value == null) {
      throw new NullPointerException();
    }
    result.hasModuleType = true;
    result.moduleType = value;
    return this;
  }
  public PhoneSetting$SettingModule$Builder clearModuleType() {
    result.hasModuleType = false;
    // The has flag is reset along with the value, so the field stops counting as present.
    result.moduleType = PhoneSetting$SettingModule.getDefaultInstance().getModuleType();
    return this;
  }

  // optional string com_class_name = 2;
  public boolean hasComClassName() {
    return result.hasComClassName();
  }
  public String getComClassName() {
    return result.getComClassName();
  }
  public PhoneSetting$SettingModule$Builder setComClassName(String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    result.hasComClassName = true;
    result.comClassName = value;
    return this;
  }
  public PhoneSetting$SettingModule$Builder clearComClassName() {
    result.hasComClassName = false;
    result.comClassName = PhoneSetting$SettingModule.getDefaultInstance().getComClassName();
    return this;
  }

  // optional string com_policy = 3;
  public boolean hasComPolicy() {
    return result.hasComPolicy();
  }
  public String getComPolicy() {
    return result.getComPolicy();
  }
  public PhoneSetting$SettingModule$Builder setComPolicy(String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    result.hasComPolicy = true;
    result.comPolicy = value;
    return this;
  }
  public PhoneSetting$SettingModule$Builder clearComPolicy() {
    result.hasComPolicy = false;
    result.comPolicy = PhoneSetting$SettingModule.getDefaultInstance().getComPolicy();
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
  public PhoneSetting$SettingModule$Builder setComUuid(int index, String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    result.comUuid.set(index, value);
    return this;
  }
  public PhoneSetting$SettingModule$Builder addComUuid(String value) {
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
  public PhoneSetting$SettingModule$Builder addAllComUuid(
      Iterable<? extends String> values) {
    // The list is made mutable before adding, just as in addComUuid.
    if (result.comUuid.isEmpty()) {
      result.comUuid = new java.util.ArrayList();
    }
    super.addAll(values, result.comUuid);
    return this;
  }
  public PhoneSetting$SettingModule$Builder clearComUuid() {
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
  public PhoneSetting$SettingModule$Builder setParserClassName(String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    result.hasParserClassName = true;
    result.parserClassName = value;
    return this;
  }
  public PhoneSetting$SettingModule$Builder clearParserClassName() {
    result.hasParserClassName = false;
    result.parserClassName = PhoneSetting$SettingModule.getDefaultInstance().getParserClassName();
    return this;
  }

  // @@protoc_insertion_point(builder_scope:serializer.SettingModule)
}
