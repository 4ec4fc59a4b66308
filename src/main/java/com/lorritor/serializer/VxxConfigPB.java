package com.lorritor.serializer;

/**
 * Holds the schema's file descriptor, plus one descriptor and one reflection accessor table per
 * message. The four message classes read these static fields and do not build their own.
 */
public final class VxxConfigPB {
  private VxxConfigPB() {}
  /**
   * Left empty because the schema declares no extensions, so nothing needs adding to the registry.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
  }
  
  /**
   * These stay null until the static initializer below runs the assigner. Every message class
   * calls internalForceInit from its own static block, so they are filled before first use.
   */
  static com.google.protobuf.Descriptors.Descriptor
    vcardPolicyDescriptor;
  static 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      vcardPolicyAccessorTable;
  static com.google.protobuf.Descriptors.Descriptor
    vcalendarPolicyDescriptor;
  static 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      vcalendarPolicyAccessorTable;
  static com.google.protobuf.Descriptors.Descriptor
    vmessagePolicyDescriptor;
  static 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      vmessagePolicyAccessorTable;
  static com.google.protobuf.Descriptors.Descriptor
    vxxSpecDescriptor;
  static 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      vxxSpecAccessorTable;
  
  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  static com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // Serialized schema read by the protobuf runtime. Its field numbers and types must agree with
    // the tags hard-coded in the builders' parse loops and in writeTo, so change them together.
    java.lang.String[] descriptorData = {
      "\n\024PATH/vxxconfig.proto\022\nserializer\"\333\001\n" +
      "\013VCardPolicy\022\023\n\013policy_name\030\001 \002(\t\022\024\n\010es" +
      "c_char\030\002 \001(\t:\002;\\\022\025\n\nesc_encode\030\003 \001(\005:\0010" +
      "\022\035\n\017esc_singlefield\030\004 \001(\b:\004true\022(\n\024quot" +
      "ed_print_charset\030\005 \001(\t:\nISO-8859-1\022\036\n\017de" +
      "fault_charset\030\006 \001(\t:\005UTF-8\022!\n\023qp_begin_w" +
      "ith_blank\030\007 \001(\b:\004true\"\251\001\n\017VCalendarPolic" +
      "y\022\023\n\013policy_name\030\001 \002(\t\022\024\n\010esc_char\030\002 \001(" +
      "\t:\002;\\\022(\n\024quoted_print_charset\030\003 \001(\t:\nIS" +
      "O-8859-1\022\036\n\017default_charset\030\004 \001(\t:\005UTF-" +
      "8\022!\n\023qp_begin_with_blank\030\005 \001(\b:\004true\"\\\n" +
      "\016VMessagePolicy\022\023\n\013policy_name\030\001 \002(\t\022\032\n\014" +
      "has_x_nok_dt\030\002 \001(\b:\004true\022\031\n\013date_is_utc\030" +
      "\003 \001(\b:\004true\"\265\001\n\007VxxSpec\022\017\n\007version\030\001 \002(" +
      "\t\022-\n\014vcard_policy\030\002 \003(\0132\027.serializer.VCa" +
      "rdPolicy\0225\n\020vcalendar_policy\030\003 \003(\0132\033.ser" +
      "ializer.VCalendarPolicy\0223\n\017vmessage_poli" +
      "cy\030\004 \003(\0132\032.serializer.VMessagePolicyB(\n\031" +
      "com.acmevendor.serializerB\013VxxConfigPB"
    };
    com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
      new com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner() {
        public com.google.protobuf.ExtensionRegistry assignDescriptors(
            com.google.protobuf.Descriptors.FileDescriptor root) {
          // Must be assigned first, because the getDescriptor() calls just below read this field.
          descriptor = root;
          // Indexes follow the order the messages are declared in the schema: 0 VCardPolicy, 1
          // VCalendarPolicy, 2 VMessagePolicy, 3 VxxSpec.
          vcardPolicyDescriptor =
            getDescriptor().getMessageTypes().get(0);
          // The reflection table finds accessors by these names (getX, setX, hasX, clearX), so
          // each name must match methods on both the message and its builder.
          vcardPolicyAccessorTable = new
            com.google.protobuf.GeneratedMessage.FieldAccessorTable(
              vcardPolicyDescriptor,
              new java.lang.String[] { "PolicyName", "EscChar", "EscEncode", "EscSinglefield", "QuotedPrintCharset", "DefaultCharset", "QpBeginWithBlank", },
              VxxConfigPB$VCardPolicy.class,
              VxxConfigPB$VCardPolicy$Builder.class);
          vcalendarPolicyDescriptor =
            getDescriptor().getMessageTypes().get(1);
          vcalendarPolicyAccessorTable = new
            com.google.protobuf.GeneratedMessage.FieldAccessorTable(
              vcalendarPolicyDescriptor,
              new java.lang.String[] { "PolicyName", "EscChar", "QuotedPrintCharset", "DefaultCharset", "QpBeginWithBlank", },
              VxxConfigPB$VCalendarPolicy.class,
              VxxConfigPB$VCalendarPolicy$Builder.class);
          vmessagePolicyDescriptor =
            getDescriptor().getMessageTypes().get(2);
          vmessagePolicyAccessorTable = new
            com.google.protobuf.GeneratedMessage.FieldAccessorTable(
              vmessagePolicyDescriptor,
              new java.lang.String[] { "PolicyName", "HasXNokDt", "DateIsUtc", },
              VxxConfigPB$VMessagePolicy.class,
              VxxConfigPB$VMessagePolicy$Builder.class);
          vxxSpecDescriptor =
            getDescriptor().getMessageTypes().get(3);
          vxxSpecAccessorTable = new
            com.google.protobuf.GeneratedMessage.FieldAccessorTable(
              vxxSpecDescriptor,
              new java.lang.String[] { "Version", "VcardPolicy", "VcalendarPolicy", "VmessagePolicy", },
              VxxConfigPB$VxxSpec.class,
              VxxConfigPB$VxxSpec$Builder.class);
          // Null tells the runtime that this file needs no extension registry.
          return null;
        }
      };
    // No dependency files are passed, so the schema can refer only to its own messages.
    com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
        }, assigner);
  }
  
  /**
   * Empty by design. The call alone forces this class's static initializer to run before a message
   * class reads its descriptor.
   */
  public static void internalForceInit() {}
}
