package com.lorritor.serializer;

import com.google.protobuf.ExtensionRegistry;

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
                                PhoneSetting$SettingModule.class,
                                PhoneSetting$SettingModule$Builder.class);
                        settingTypeDescriptor =
                                getDescriptor().getMessageTypes().get(1);
                        settingTypeAccessorTable = new
                                com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                                settingTypeDescriptor,
                                new java.lang.String[] { "TypeName", "PhoneBook", "Calendar", "Sms", "BookMark", "Photo", "Music", "Task", "Alarm", "Settings", },
                                PhoneSetting$SettingType.class,
                                PhoneSetting$SettingType$Builder.class);
                        settingDescriptor =
                                getDescriptor().getMessageTypes().get(2);
                        settingAccessorTable = new
                                com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                                settingDescriptor,
                                new java.lang.String[] { "TypeMapToIndex", "SettingTypes", },
                                PhoneSetting$Setting.class,
                                PhoneSetting$Setting$Builder.class);
                        return null;
                    }
                };
        com.google.protobuf.Descriptors.FileDescriptor
                .internalBuildGeneratedFileFrom(descriptorData,
                        new com.google.protobuf.Descriptors.FileDescriptor[] {
                        }, assigner);
    }

    // @@protoc_insertion_point(outer_class_scope)
}
