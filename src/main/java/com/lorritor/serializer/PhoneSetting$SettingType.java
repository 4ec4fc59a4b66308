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

/**
 * Message with a required type_name and nine optional SettingModule fields, numbered 2 to 10. Its
 * package-private fields are written only by its builder.
 */
public final class PhoneSetting$SettingType extends GeneratedMessage {
  // Use PhoneSetting$SettingType.newBuilder() to construct.
  PhoneSetting$SettingType() {
    initFields();
  }
  /**
   * Skips initFields. At this point SettingModule's default may not be usable yet, so the static
   * block calls initFields later.
   */
  private PhoneSetting$SettingType(boolean noInit) {}

  /**
   * Shared empty instance. It lacks type_name, so it is not initialized.
   */
  private static final PhoneSetting$SettingType defaultInstance;
  public static PhoneSetting$SettingType getDefaultInstance() {
    return defaultInstance;
  }

  public PhoneSetting$SettingType getDefaultInstanceForType() {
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
  PhoneSetting$SettingModule phoneBook;
  public boolean hasPhoneBook() { return hasPhoneBook; }
  public PhoneSetting$SettingModule getPhoneBook() { return phoneBook; }

  // optional .serializer.SettingModule calendar = 3;
  public static final int CALENDAR_FIELD_NUMBER = 3;
  boolean hasCalendar;
  PhoneSetting$SettingModule calendar;
  public boolean hasCalendar() { return hasCalendar; }
  public PhoneSetting$SettingModule getCalendar() { return calendar; }

  // optional .serializer.SettingModule sms = 4;
  public static final int SMS_FIELD_NUMBER = 4;
  boolean hasSms;
  PhoneSetting$SettingModule sms;
  public boolean hasSms() { return hasSms; }
  public PhoneSetting$SettingModule getSms() { return sms; }

  // optional .serializer.SettingModule book_mark = 5;
  public static final int BOOK_MARK_FIELD_NUMBER = 5;
  boolean hasBookMark;
  PhoneSetting$SettingModule bookMark;
  public boolean hasBookMark() { return hasBookMark; }
  public PhoneSetting$SettingModule getBookMark() { return bookMark; }

  // optional .serializer.SettingModule photo = 6;
  public static final int PHOTO_FIELD_NUMBER = 6;
  boolean hasPhoto;
  PhoneSetting$SettingModule photo;
  public boolean hasPhoto() { return hasPhoto; }
  public PhoneSetting$SettingModule getPhoto() { return photo; }

  // optional .serializer.SettingModule music = 7;
  public static final int MUSIC_FIELD_NUMBER = 7;
  boolean hasMusic;
  PhoneSetting$SettingModule music;
  public boolean hasMusic() { return hasMusic; }
  public PhoneSetting$SettingModule getMusic() { return music; }

  // optional .serializer.SettingModule task = 8;
  public static final int TASK_FIELD_NUMBER = 8;
  boolean hasTask;
  PhoneSetting$SettingModule task;
  public boolean hasTask() { return hasTask; }
  public PhoneSetting$SettingModule getTask() { return task; }

  // optional .serializer.SettingModule alarm = 9;
  public static final int ALARM_FIELD_NUMBER = 9;
  boolean hasAlarm;
  PhoneSetting$SettingModule alarm;
  public boolean hasAlarm() { return hasAlarm; }
  public PhoneSetting$SettingModule getAlarm() { return alarm; }

  // optional .serializer.SettingModule settings = 10;
  public static final int SETTINGS_FIELD_NUMBER = 10;
  boolean hasSettings;
  PhoneSetting$SettingModule settings;
  public boolean hasSettings() { return hasSettings; }
  public PhoneSetting$SettingModule getSettings() { return settings; }

  /**
   * Every module field points at the shared SettingModule default, so the getters return an empty
   * module instead of null when the field is unset.
   */
  private void initFields() {
    phoneBook = PhoneSetting$SettingModule.getDefaultInstance();
    calendar = PhoneSetting$SettingModule.getDefaultInstance();
    sms = PhoneSetting$SettingModule.getDefaultInstance();
    bookMark = PhoneSetting$SettingModule.getDefaultInstance();
    photo = PhoneSetting$SettingModule.getDefaultInstance();
    music = PhoneSetting$SettingModule.getDefaultInstance();
    task = PhoneSetting$SettingModule.getDefaultInstance();
    alarm = PhoneSetting$SettingModule.getDefaultInstance();
    settings = PhoneSetting$SettingModule.getDefaultInstance();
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

  public static PhoneSetting$SettingType parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    // The cast narrows the inherited mergeFrom's return type. buildParsed rejects a missing
    // type_name or a present module without module_type.
    return ((PhoneSetting$SettingType$Builder) newBuilder().mergeFrom(data)).buildParsed();
  }
  public static PhoneSetting$SettingType parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return ((PhoneSetting$SettingType$Builder) newBuilder().mergeFrom(data, extensionRegistry))
             .buildParsed();
  }
  public static PhoneSetting$SettingType parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return ((PhoneSetting$SettingType$Builder) newBuilder().mergeFrom(data)).buildParsed();
  }
  public static PhoneSetting$SettingType parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return ((PhoneSetting$SettingType$Builder) newBuilder().mergeFrom(data, extensionRegistry))
             .buildParsed();
  }
  public static PhoneSetting$SettingType parseFrom(InputStream input)
      throws IOException {
    return ((PhoneSetting$SettingType$Builder) newBuilder().mergeFrom(input)).buildParsed();
  }
  public static PhoneSetting$SettingType parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return ((PhoneSetting$SettingType$Builder) newBuilder().mergeFrom(input, extensionRegistry))
             .buildParsed();
  }
  /**
   * Returns null if the stream ends before any length prefix.
   */
  public static PhoneSetting$SettingType parseDelimitedFrom(InputStream input)
      throws IOException {
    PhoneSetting$SettingType$Builder builder = newBuilder();
    if (builder.mergeDelimitedFrom(input)) {
      return builder.buildParsed();
    } else {
      return null;
    }
  }
  public static PhoneSetting$SettingType parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    PhoneSetting$SettingType$Builder builder = newBuilder();
    if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
      return builder.buildParsed();
    } else {
      return null;
    }
  }
  public static PhoneSetting$SettingType parseFrom(
      CodedInputStream input)
      throws IOException {
    return ((PhoneSetting$SettingType$Builder) newBuilder().mergeFrom(input)).buildParsed();
  }
  public static PhoneSetting$SettingType parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    // This mergeFrom is declared on the concrete builder, so no cast is needed.
    return newBuilder().mergeFrom(input, extensionRegistry)
             .buildParsed();
  }

  public static PhoneSetting$SettingType$Builder newBuilder() { return PhoneSetting$SettingType$Builder.create(); }
  public PhoneSetting$SettingType$Builder newBuilderForType() { return newBuilder(); }
  /**
   * Copies the prototype's fields into a fresh builder. Modules are merged by reference where the
   * builder's field is unset.
   */
  public static PhoneSetting$SettingType$Builder newBuilder(PhoneSetting$SettingType prototype) {
    return newBuilder().mergeFrom(prototype);
  }
  public PhoneSetting$SettingType$Builder toBuilder() { return newBuilder(this); }

  static {
    // Created without defaults, then PhoneSetting's static block is forced to build the
    // descriptors, and only then does initFields point the module fields at SettingModule's
    // default.
    defaultInstance = new PhoneSetting$SettingType(true);
    PhoneSetting.internalForceInit();
    defaultInstance.initFields();
  }

  // @@protoc_insertion_point(class_scope:serializer.SettingType)
}
