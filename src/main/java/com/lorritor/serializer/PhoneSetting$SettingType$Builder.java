package com.lorritor.serializer;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;

import java.io.IOException;

/**
 * Builder for SettingType, with a required type_name and nine optional SettingModule fields. All
 * nine share the same set, merge and clear rules, shown in full for phone_book.
 */
public final class PhoneSetting$SettingType$Builder extends GeneratedMessage.Builder {
  private PhoneSetting$SettingType result;

  // Construct using PhoneSetting$SettingType.newBuilder()
  private PhoneSetting$SettingType$Builder() {}

  static PhoneSetting$SettingType$Builder create() {
    PhoneSetting$SettingType$Builder builder = new PhoneSetting$SettingType$Builder();
    builder.result = new PhoneSetting$SettingType();
    return builder;
  }

  protected PhoneSetting$SettingType internalGetResult() {
    return result;
  }

  /**
   * A new message replaces the old one, so a message already returned is not altered.
   */
  public PhoneSetting$SettingType$Builder clear() {
    if (result == null) {
      throw new IllegalStateException(
        "Cannot call clear() after build().");
    }
    result = new PhoneSetting$SettingType();
    return this;
  }

  public PhoneSetting$SettingType$Builder clone() {
    return PhoneSetting$SettingType$Builder.create().mergeFrom(result);
  }

  public Descriptor getDescriptorForType() {
    return PhoneSetting$SettingType.getDescriptor();
  }

  public PhoneSetting$SettingType getDefaultInstanceForType() {
    return PhoneSetting$SettingType.getDefaultInstance();
  }

  public boolean isInitialized() {
    return result.isInitialized();
  }
  /**
   * Fails when type_name is missing, or when any present module lacks module_type.
   */
  public PhoneSetting$SettingType build() {
    if (result != null && !isInitialized()) {
      throw newUninitializedMessageException(result);
    }
    return buildPartial();
  }

  /**
   * Used by parseFrom: required-field failures become InvalidProtocolBufferException.
   */
  final PhoneSetting$SettingType buildParsed()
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
  public PhoneSetting$SettingType buildPartial() {
    if (result == null) {
      throw new IllegalStateException(
        "build() has already been called on this Builder.");
    }
    PhoneSetting$SettingType returnMe = result;
    result = null;
    return returnMe;
  }

  public PhoneSetting$SettingType$Builder mergeFrom(Message other) {
    if (other instanceof PhoneSetting$SettingType) {
      return mergeFrom((PhoneSetting$SettingType)other);
    } else {
      super.mergeFrom(other);
      return this;
    }
  }

  public PhoneSetting$SettingType$Builder mergeFrom(PhoneSetting$SettingType other) {
    // This is an identity check: merging the shared default is a no-op.
    if (other == PhoneSetting$SettingType.getDefaultInstance()) return this;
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

  public PhoneSetting$SettingType$Builder mergeFrom(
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
          PhoneSetting$SettingModule$Builder subBuilder = PhoneSetting$SettingModule.newBuilder();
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
          PhoneSetting$SettingModule$Builder subBuilder = PhoneSetting$SettingModule.newBuilder();
          if (hasCalendar()) {
            subBuilder.mergeFrom(getCalendar());
          }
          input.readMessage(subBuilder, extensionRegistry);
          setCalendar(subBuilder.buildPartial());
          break;
        }
        case 34: {
          PhoneSetting$SettingModule$Builder subBuilder = PhoneSetting$SettingModule.newBuilder();
          if (hasSms()) {
            subBuilder.mergeFrom(getSms());
          }
          input.readMessage(subBuilder, extensionRegistry);
          setSms(subBuilder.buildPartial());
          break;
        }
        case 42: {
          PhoneSetting$SettingModule$Builder subBuilder = PhoneSetting$SettingModule.newBuilder();
          if (hasBookMark()) {
            subBuilder.mergeFrom(getBookMark());
          }
          input.readMessage(subBuilder, extensionRegistry);
          setBookMark(subBuilder.buildPartial());
          break;
        }
        case 50: {
          PhoneSetting$SettingModule$Builder subBuilder = PhoneSetting$SettingModule.newBuilder();
          if (hasPhoto()) {
            subBuilder.mergeFrom(getPhoto());
          }
          input.readMessage(subBuilder, extensionRegistry);
          setPhoto(subBuilder.buildPartial());
          break;
        }
        case 58: {
          PhoneSetting$SettingModule$Builder subBuilder = PhoneSetting$SettingModule.newBuilder();
          if (hasMusic()) {
            subBuilder.mergeFrom(getMusic());
          }
          input.readMessage(subBuilder, extensionRegistry);
          setMusic(subBuilder.buildPartial());
          break;
        }
        case 66: {
          PhoneSetting$SettingModule$Builder subBuilder = PhoneSetting$SettingModule.newBuilder();
          if (hasTask()) {
            subBuilder.mergeFrom(getTask());
          }
          input.readMessage(subBuilder, extensionRegistry);
          setTask(subBuilder.buildPartial());
          break;
        }
        case 74: {
          PhoneSetting$SettingModule$Builder subBuilder = PhoneSetting$SettingModule.newBuilder();
          if (hasAlarm()) {
            subBuilder.mergeFrom(getAlarm());
          }
          input.readMessage(subBuilder, extensionRegistry);
          setAlarm(subBuilder.buildPartial());
          break;
        }
        case 82: {
          PhoneSetting$SettingModule$Builder subBuilder = PhoneSetting$SettingModule.newBuilder();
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
  public PhoneSetting$SettingType$Builder setTypeName(String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    result.hasTypeName = true;
    result.typeName = value;
    return this;
  }
  public PhoneSetting$SettingType$Builder clearTypeName() {
    result.hasTypeName = false;
    result.typeName = PhoneSetting$SettingType.getDefaultInstance().getTypeName();
    return this;
  }

  // optional .serializer.SettingModule phone_book = 2;
  public boolean hasPhoneBook() {
    return result.hasPhoneBook();
  }
  public PhoneSetting$SettingModule getPhoneBook() {
    return result.getPhoneBook();
  }
  /**
   * Replaces any current phone_book outright; use mergePhoneBook to combine the two instead.
   */
  public PhoneSetting$SettingType$Builder setPhoneBook(PhoneSetting$SettingModule value) {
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
  public PhoneSetting$SettingType$Builder setPhoneBook(PhoneSetting$SettingModule$Builder builderForValue) {
    result.hasPhoneBook = true;
    result.phoneBook = builderForValue.build();
    return this;
  }
  public PhoneSetting$SettingType$Builder mergePhoneBook(PhoneSetting$SettingModule value) {
    // A merge happens only when a real value is present. When the field is unset or still holds
    // the shared default, value is stored by reference.
    if (result.hasPhoneBook() &&
        result.phoneBook != PhoneSetting$SettingModule.getDefaultInstance()) {
      // Builds a new merged module, leaving both the previous module and value unchanged.
      result.phoneBook =
        PhoneSetting$SettingModule.newBuilder(result.phoneBook).mergeFrom(value).buildPartial();
    } else {
      result.phoneBook = value;
    }
    // Marked present even when value is the default instance.
    result.hasPhoneBook = true;
    return this;
  }
  public PhoneSetting$SettingType$Builder clearPhoneBook() {
    // Reset to the default instance rather than null, so getPhoneBook never returns null after a
    // clear.
    result.hasPhoneBook = false;
    result.phoneBook = PhoneSetting$SettingModule.getDefaultInstance();
    return this;
  }

  // optional .serializer.SettingModule calendar = 3;
  public boolean hasCalendar() {
    return result.hasCalendar();
  }
  public PhoneSetting$SettingModule getCalendar() {
    return result.getCalendar();
  }
  public PhoneSetting$SettingType$Builder setCalendar(PhoneSetting$SettingModule value) {
    if (value == null) {
      throw new NullPointerException();
    }
    result.hasCalendar = true;
    result.calendar = value;
    return this;
  }
  public PhoneSetting$SettingType$Builder setCalendar(PhoneSetting$SettingModule$Builder builderForValue) {
    result.hasCalendar = true;
    result.calendar = builderForValue.build();
    return this;
  }
  /**
   * Same rules as mergePhoneBook.
   */
  public PhoneSetting$SettingType$Builder mergeCalendar(PhoneSetting$SettingModule value) {
    if (result.hasCalendar() &&
        result.calendar != PhoneSetting$SettingModule.getDefaultInstance()) {
      result.calendar =
        PhoneSetting$SettingModule.newBuilder(result.calendar).mergeFrom(value).buildPartial();
    } else {
      result.calendar = value;
    }
    result.hasCalendar = true;
    return this;
  }
  /**
   * Reset to the default instance, not null.
   */
  public PhoneSetting$SettingType$Builder clearCalendar() {
    result.hasCalendar = false;
    result.calendar = PhoneSetting$SettingModule.getDefaultInstance();
    return this;
  }

  // optional .serializer.SettingModule sms = 4;
  public boolean hasSms() {
    return result.hasSms();
  }
  public PhoneSetting$SettingModule getSms() {
    return result.getSms();
  }
  public PhoneSetting$SettingType$Builder setSms(PhoneSetting$SettingModule value) {
    if (value == null) {
      throw new NullPointerException();
    }
    result.hasSms = true;
    result.sms = value;
    return this;
  }
  public PhoneSetting$SettingType$Builder setSms(PhoneSetting$SettingModule$Builder builderForValue) {
    result.hasSms = true;
    result.sms = builderForValue.build();
    return this;
  }
  /**
   * Same rules as mergePhoneBook.
   */
  public PhoneSetting$SettingType$Builder mergeSms(PhoneSetting$SettingModule value) {
    if (result.hasSms() &&
        result.sms != PhoneSetting$SettingModule.getDefaultInstance()) {
      result.sms =
        PhoneSetting$SettingModule.newBuilder(result.sms).mergeFrom(value).buildPartial();
    } else {
      result.sms = value;
    }
    result.hasSms = true;
    return this;
  }
  /**
   * Reset to the default instance, not null.
   */
  public PhoneSetting$SettingType$Builder clearSms() {
    result.hasSms = false;
    result.sms = PhoneSetting$SettingModule.getDefaultInstance();
    return this;
  }

  // optional .serializer.SettingModule book_mark = 5;
  public boolean hasBookMark() {
    return result.hasBookMark();
  }
  public PhoneSetting$SettingModule getBookMark() {
    return result.getBookMark();
  }
  public PhoneSetting$SettingType$Builder setBookMark(PhoneSetting$SettingModule value) {
    if (value == null) {
      throw new NullPointerException();
    }
    result.hasBookMark = true;
    result.bookMark = value;
    return this;
  }
  public PhoneSetting$SettingType$Builder setBookMark(PhoneSetting$SettingModule$Builder builderForValue) {
    result.hasBookMark = true;
    result.bookMark = builderForValue.build();
    return this;
  }
  /**
   * Same rules as mergePhoneBook.
   */
  public PhoneSetting$SettingType$Builder mergeBookMark(PhoneSetting$SettingModule value) {
    if (result.hasBookMark() &&
        result.bookMark != PhoneSetting$SettingModule.getDefaultInstance()) {
      result.bookMark =
        PhoneSetting$SettingModule.newBuilder(result.bookMark).mergeFrom(value).buildPartial();
    } else {
      result.bookMark = value;
    }
    result.hasBookMark = true;
    return this;
  }
  /**
   * Reset to the default instance, not null.
   */
  public PhoneSetting$SettingType$Builder clearBookMark() {
    result.hasBookMark = false;
    result.bookMark = PhoneSetting$SettingModule.getDefaultInstance();
    return this;
  }

  // optional .serializer.SettingModule photo = 6;
  public boolean hasPhoto() {
    return result.hasPhoto();
  }
  public PhoneSetting$SettingModule getPhoto() {
    return result.getPhoto();
  }
  public PhoneSetting$SettingType$Builder setPhoto(PhoneSetting$SettingModule value) {
    if (value == null) {
      throw new NullPointerException();
    }
    result.hasPhoto = true;
    result.photo = value;
    return this;
  }
  public PhoneSetting$SettingType$Builder setPhoto(PhoneSetting$SettingModule$Builder builderForValue) {
    result.hasPhoto = true;
    result.photo = builderForValue.build();
    return this;
  }
  /**
   * Same rules as mergePhoneBook.
   */
  public PhoneSetting$SettingType$Builder mergePhoto(PhoneSetting$SettingModule value) {
    if (result.hasPhoto() &&
        result.photo != PhoneSetting$SettingModule.getDefaultInstance()) {
      result.photo =
        PhoneSetting$SettingModule.newBuilder(result.photo).mergeFrom(value).buildPartial();
    } else {
      result.photo = value;
    }
    result.hasPhoto = true;
    return this;
  }
  /**
   * Reset to the default instance, not null.
   */
  public PhoneSetting$SettingType$Builder clearPhoto() {
    result.hasPhoto = false;
    result.photo = PhoneSetting$SettingModule.getDefaultInstance();
    return this;
  }

  // optional .serializer.SettingModule music = 7;
  public boolean hasMusic() {
    return result.hasMusic();
  }
  public PhoneSetting$SettingModule getMusic() {
    return result.getMusic();
  }
  public PhoneSetting$SettingType$Builder setMusic(PhoneSetting$SettingModule value) {
    if (value == null) {
      throw new NullPointerException();
    }
    result.hasMusic = true;
    result.music = value;
    return this;
  }
  public PhoneSetting$SettingType$Builder setMusic(PhoneSetting$SettingModule$Builder builderForValue) {
    result.hasMusic = true;
    result.music = builderForValue.build();
    return this;
  }
  /**
   * Same rules as mergePhoneBook.
   */
  public PhoneSetting$SettingType$Builder mergeMusic(PhoneSetting$SettingModule value) {
    if (result.hasMusic() &&
        result.music != PhoneSetting$SettingModule.getDefaultInstance()) {
      result.music =
        PhoneSetting$SettingModule.newBuilder(result.music).mergeFrom(value).buildPartial();
    } else {
      result.music = value;
    }
    result.hasMusic = true;
    return this;
  }
  /**
   * Reset to the default instance, not null.
   */
  public PhoneSetting$SettingType$Builder clearMusic() {
    result.hasMusic = false;
    result.music = PhoneSetting$SettingModule.getDefaultInstance();
    return this;
  }

  // optional .serializer.SettingModule task = 8;
  public boolean hasTask() {
    return result.hasTask();
  }
  public PhoneSetting$SettingModule getTask() {
    return result.getTask();
  }
  public PhoneSetting$SettingType$Builder setTask(PhoneSetting$SettingModule value) {
    if (value == null) {
      throw new NullPointerException();
    }
    result.hasTask = true;
    result.task = value;
    return this;
  }
  public PhoneSetting$SettingType$Builder setTask(PhoneSetting$SettingModule$Builder builderForValue) {
    result.hasTask = true;
    result.task = builderForValue.build();
    return this;
  }
  /**
   * Same rules as mergePhoneBook.
   */
  public PhoneSetting$SettingType$Builder mergeTask(PhoneSetting$SettingModule value) {
    if (result.hasTask() &&
        result.task != PhoneSetting$SettingModule.getDefaultInstance()) {
      result.task =
        PhoneSetting$SettingModule.newBuilder(result.task).mergeFrom(value).buildPartial();
    } else {
      result.task = value;
    }
    result.hasTask = true;
    return this;
  }
  /**
   * Reset to the default instance, not null.
   */
  public PhoneSetting$SettingType$Builder clearTask() {
    result.hasTask = false;
    result.task = PhoneSetting$SettingModule.getDefaultInstance();
    return this;
  }

  // optional .serializer.SettingModule alarm = 9;
  public boolean hasAlarm() {
    return result.hasAlarm();
  }
  public PhoneSetting$SettingModule getAlarm() {
    return result.getAlarm();
  }
  public PhoneSetting$SettingType$Builder setAlarm(PhoneSetting$SettingModule value) {
    if (value == null) {
      throw new NullPointerException();
    }
    result.hasAlarm = true;
    result.alarm = value;
    return this;
  }
  public PhoneSetting$SettingType$Builder setAlarm(PhoneSetting$SettingModule$Builder builderForValue) {
    result.hasAlarm = true;
    result.alarm = builderForValue.build();
    return this;
  }
  /**
   * Same rules as mergePhoneBook.
   */
  public PhoneSetting$SettingType$Builder mergeAlarm(PhoneSetting$SettingModule value) {
    if (result.hasAlarm() &&
        result.alarm != PhoneSetting$SettingModule.getDefaultInstance()) {
      result.alarm =
        PhoneSetting$SettingModule.newBuilder(result.alarm).mergeFrom(value).buildPartial();
    } else {
      result.alarm = value;
    }
    result.hasAlarm = true;
    return this;
  }
  /**
   * Reset to the default instance, not null.
   */
  public PhoneSetting$SettingType$Builder clearAlarm() {
    result.hasAlarm = false;
    result.alarm = PhoneSetting$SettingModule.getDefaultInstance();
    return this;
  }

  // optional .serializer.SettingModule settings = 10;
  public boolean hasSettings() {
    return result.hasSettings();
  }
  public PhoneSetting$SettingModule getSettings() {
    return result.getSettings();
  }
  public PhoneSetting$SettingType$Builder setSettings(PhoneSetting$SettingModule value) {
    if (value == null) {
      throw new NullPointerException();
    }
    result.hasSettings = true;
    result.settings = value;
    return this;
  }
  public PhoneSetting$SettingType$Builder setSettings(PhoneSetting$SettingModule$Builder builderForValue) {
    result.hasSettings = true;
    result.settings = builderForValue.build();
    return this;
  }
  /**
   * Same rules as mergePhoneBook.
   */
  public PhoneSetting$SettingType$Builder mergeSettings(PhoneSetting$SettingModule value) {
    if (result.hasSettings() &&
        result.settings != PhoneSetting$SettingModule.getDefaultInstance()) {
      result.settings =
        PhoneSetting$SettingModule.newBuilder(result.settings).mergeFrom(value).buildPartial();
    } else {
      result.settings = value;
    }
    result.hasSettings = true;
    return this;
  }
  /**
   * Reset to the default instance, not null.
   */
  public PhoneSetting$SettingType$Builder clearSettings() {
    result.hasSettings = false;
    result.settings = PhoneSetting$SettingModule.getDefaultInstance();
    return this;
  }

  // @@protoc_insertion_point(builder_scope:serializer.SettingType)
}
