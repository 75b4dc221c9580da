package yandex.cloud.api;

import com.google.protobuf.DescriptorProtos;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.WireFormat;

public final class Validation {

	private Validation() {}

	public static final int EXACTLY_ONE_FIELD_NUMBER = 101400;
	public static final GeneratedMessageLite.GeneratedExtension<DescriptorProtos.OneofOptions, Boolean> exactlyOne =
	    GeneratedMessageLite.newSingularGeneratedExtension(
	        DescriptorProtos.OneofOptions.getDefaultInstance(),
	        Boolean.FALSE,
	        null,
	        null,
	        EXACTLY_ONE_FIELD_NUMBER,
	        WireFormat.FieldType.BOOL,
	        Boolean.class);
	public static final int REQUIRED_FIELD_NUMBER = 101501;
	public static final GeneratedMessageLite.GeneratedExtension<DescriptorProtos.FieldOptions, Boolean> required =
	    GeneratedMessageLite.newSingularGeneratedExtension(
	        DescriptorProtos.FieldOptions.getDefaultInstance(),
	        Boolean.FALSE,
	        null,
	        null,
	        REQUIRED_FIELD_NUMBER,
	        WireFormat.FieldType.BOOL,
	        Boolean.class);
	public static final int PATTERN_FIELD_NUMBER = 101502;
	public static final GeneratedMessageLite.GeneratedExtension<DescriptorProtos.FieldOptions, String> pattern =
	GeneratedMessageLite.newSingularGeneratedExtension(
	        DescriptorProtos.FieldOptions.getDefaultInstance(),
	        "",
	        null,
	        null,
	        PATTERN_FIELD_NUMBER,
	        WireFormat.FieldType.STRING,
	        String.class);
	public static final int VALUE_FIELD_NUMBER = 101503;
	public static final GeneratedMessageLite.GeneratedExtension<DescriptorProtos.FieldOptions, String> value =
	GeneratedMessageLite.newSingularGeneratedExtension(
	        DescriptorProtos.FieldOptions.getDefaultInstance(),
	        "",
	        null,
	        null,
	        VALUE_FIELD_NUMBER,
	        WireFormat.FieldType.STRING,
	        String.class);
	public static final int SIZE_FIELD_NUMBER = 101504;
	public static final GeneratedMessageLite.GeneratedExtension<DescriptorProtos.FieldOptions, String> size =
	GeneratedMessageLite.newSingularGeneratedExtension(
	        DescriptorProtos.FieldOptions.getDefaultInstance(),
	        "",
	        null,
	        null,
	        SIZE_FIELD_NUMBER,
	        WireFormat.FieldType.STRING,
	        String.class);
	public static final int LENGTH_FIELD_NUMBER = 101505;
	public static final GeneratedMessageLite.GeneratedExtension<DescriptorProtos.FieldOptions, String> length =
	GeneratedMessageLite.newSingularGeneratedExtension(
	        DescriptorProtos.FieldOptions.getDefaultInstance(),
	        "",
	        null,
	        null,
	        LENGTH_FIELD_NUMBER,
	        WireFormat.FieldType.STRING,
	        String.class);
	public static final int UNIQUE_FIELD_NUMBER = 101506;
	public static final GeneratedMessageLite.GeneratedExtension<DescriptorProtos.FieldOptions, Boolean> unique =
	GeneratedMessageLite.newSingularGeneratedExtension(
	        DescriptorProtos.FieldOptions.getDefaultInstance(),
	        Boolean.FALSE,
	        null,
	        null,
	        UNIQUE_FIELD_NUMBER,
	        WireFormat.FieldType.BOOL,
	        Boolean.class);
	public static final int MAP_KEY_FIELD_NUMBER = 101510;
	public static final GeneratedMessageLite.GeneratedExtension<DescriptorProtos.FieldOptions, MapKeySpec> mapKey =
	GeneratedMessageLite.newSingularGeneratedExtension(
	        DescriptorProtos.FieldOptions.getDefaultInstance(),
	        MapKeySpec.getDefaultInstance(),
	        MapKeySpec.getDefaultInstance(),
	        null,
	        MAP_KEY_FIELD_NUMBER,
	        WireFormat.FieldType.MESSAGE,
	        MapKeySpec.class);
	public static final int BYTES_FIELD_NUMBER = 101511;
	public static final GeneratedMessageLite.GeneratedExtension<DescriptorProtos.FieldOptions, String> bytes =
	GeneratedMessageLite.newSingularGeneratedExtension(
	        DescriptorProtos.FieldOptions.getDefaultInstance(),
	        "",
	        null,
	        null,
	        BYTES_FIELD_NUMBER,
	        WireFormat.FieldType.STRING,
	        String.class);

	public interface MapKeySpecOrBuilder
	    extends com.google.protobuf.MessageLiteOrBuilder {

		/**
		 * <code>string value = 1;</code>
		 * @return The value.
		 */
		java.lang.String getValue();
		/**
		 * <code>string value = 1;</code>
		 * @return The bytes for value.
		 */
		com.google.protobuf.ByteString
		    getValueBytes();

		/**
		 * <code>string pattern = 2;</code>
		 * @return The pattern.
		 */
		java.lang.String getPattern();
		/**
		 * <code>string pattern = 2;</code>
		 * @return The bytes for pattern.
		 */
		com.google.protobuf.ByteString
		    getPatternBytes();

		/**
		 * <code>string length = 3;</code>
		 * @return The length.
		 */
		java.lang.String getLength();
		/**
		 * <code>string length = 3;</code>
		 * @return The bytes for length.
		 */
		com.google.protobuf.ByteString
		    getLengthBytes();
	}
	/**
	 * Protobuf type {@code yandex.cloud.api.MapKeySpec}
	 */
	public static final class MapKeySpec extends
	    com.google.protobuf.GeneratedMessageLite<
	        MapKeySpec, MapKeySpec.Builder> implements
	    // @@protoc_insertion_point(message_implements:yandex.cloud.api.MapKeySpec)
	    MapKeySpecOrBuilder {
		private MapKeySpec() {
			value_ = "";
			pattern_ = "";
			length_ = "";
		}

		public static final int VALUE_FIELD_NUMBER = 1;
		private java.lang.String value_;
		/**
		 * <code>string value = 1;</code>
		 * @return The value.
		 */
		@java.lang.Override
		public java.lang.String getValue() {
			return value_;
		}
		/**
		 * <code>string value = 1;</code>
		 * @return The bytes for value.
		 */
		@java.lang.Override
		public com.google.protobuf.ByteString
		    getValueBytes() {
			return com.google.protobuf.ByteString.copyFromUtf8(value_);
		}
		/**
		 * <code>string value = 1;</code>
		 * @param value The value to set.
		 */
		private void setValue(
		    java.lang.String value) {
			java.util.Objects.requireNonNull(value);

			this.value_ = value;
		}
		/**
		 * <code>string value = 1;</code>
		 */
		private void clearValue() {

			value_ = getDefaultInstance().getValue();
		}
		/**
		 * <code>string value = 1;</code>
		 * @param value The bytes for value to set.
		 */
		private void setValueBytes(
		    com.google.protobuf.ByteString value) {
			checkByteStringIsUtf8(value);
			this.value_ = value.toStringUtf8();

		}

		public static final int PATTERN_FIELD_NUMBER = 2;
		private java.lang.String pattern_;
		/**
		 * <code>string pattern = 2;</code>
		 * @return The pattern.
		 */
		@java.lang.Override
		public java.lang.String getPattern() {
			return pattern_;
		}
		/**
		 * <code>string pattern = 2;</code>
		 * @return The bytes for pattern.
		 */
		@java.lang.Override
		public com.google.protobuf.ByteString
		    getPatternBytes() {
			return com.google.protobuf.ByteString.copyFromUtf8(pattern_);
		}
		/**
		 * <code>string pattern = 2;</code>
		 * @param value The pattern to set.
		 */
		private void setPattern(
		    java.lang.String value) {
			java.util.Objects.requireNonNull(value);

			this.pattern_ = value;
		}
		/**
		 * <code>string pattern = 2;</code>
		 */
		private void clearPattern() {

			pattern_ = getDefaultInstance().getPattern();
		}
		/**
		 * <code>string pattern = 2;</code>
		 * @param value The bytes for pattern to set.
		 */
		private void setPatternBytes(
		    com.google.protobuf.ByteString value) {
			checkByteStringIsUtf8(value);
			this.pattern_ = value.toStringUtf8();

		}

		public static final int LENGTH_FIELD_NUMBER = 3;
		private java.lang.String length_;
		/**
		 * <code>string length = 3;</code>
		 * @return The length.
		 */
		@java.lang.Override
		public java.lang.String getLength() {
			return length_;
		}
		/**
		 * <code>string length = 3;</code>
		 * @return The bytes for length.
		 */
		@java.lang.Override
		public com.google.protobuf.ByteString
		    getLengthBytes() {
			return com.google.protobuf.ByteString.copyFromUtf8(length_);
		}
		/**
		 * <code>string length = 3;</code>
		 * @param value The length to set.
		 */
		private void setLength(
		    java.lang.String value) {
			java.util.Objects.requireNonNull(value);

			this.length_ = value;
		}
		/**
		 * <code>string length = 3;</code>
		 */
		private void clearLength() {

			length_ = getDefaultInstance().getLength();
		}
		/**
		 * <code>string length = 3;</code>
		 * @param value The bytes for length to set.
		 */
		private void setLengthBytes(
		    com.google.protobuf.ByteString value) {
			checkByteStringIsUtf8(value);
			this.length_ = value.toStringUtf8();

		}

		public static MapKeySpec parseFrom(
		    java.nio.ByteBuffer data)
		    throws com.google.protobuf.InvalidProtocolBufferException {
			return com.google.protobuf.GeneratedMessageLite.parseFrom(
			    DEFAULT_INSTANCE, data);
		}
		public static MapKeySpec parseFrom(
		    java.nio.ByteBuffer data,
		    com.google.protobuf.ExtensionRegistryLite extensionRegistry)
		    throws com.google.protobuf.InvalidProtocolBufferException {
			return com.google.protobuf.GeneratedMessageLite.parseFrom(
			    DEFAULT_INSTANCE, data, extensionRegistry);
		}
		public static MapKeySpec parseFrom(
		    com.google.protobuf.ByteString data)
		    throws com.google.protobuf.InvalidProtocolBufferException {
			return com.google.protobuf.GeneratedMessageLite.parseFrom(
			    DEFAULT_INSTANCE, data);
		}
		public static MapKeySpec parseFrom(
		    com.google.protobuf.ByteString data,
		    com.google.protobuf.ExtensionRegistryLite extensionRegistry)
		    throws com.google.protobuf.InvalidProtocolBufferException {
			return com.google.protobuf.GeneratedMessageLite.parseFrom(
			    DEFAULT_INSTANCE, data, extensionRegistry);
		}
		public static MapKeySpec parseFrom(byte[] data)
		    throws com.google.protobuf.InvalidProtocolBufferException {
			return com.google.protobuf.GeneratedMessageLite.parseFrom(
			    DEFAULT_INSTANCE, data);
		}
		public static MapKeySpec parseFrom(
		    byte[] data,
		    com.google.protobuf.ExtensionRegistryLite extensionRegistry)
		    throws com.google.protobuf.InvalidProtocolBufferException {
			return com.google.protobuf.GeneratedMessageLite.parseFrom(
			    DEFAULT_INSTANCE, data, extensionRegistry);
		}
		public static MapKeySpec parseFrom(java.io.InputStream input)
		    throws com.google.protobuf.InvalidProtocolBufferException {
			return com.google.protobuf.GeneratedMessageLite.parseFrom(
			    DEFAULT_INSTANCE, input);
		}
		public static MapKeySpec parseFrom(
		    java.io.InputStream input,
		    com.google.protobuf.ExtensionRegistryLite extensionRegistry)
		    throws com.google.protobuf.InvalidProtocolBufferException {
			return com.google.protobuf.GeneratedMessageLite.parseFrom(
			    DEFAULT_INSTANCE, input, extensionRegistry);
		}
		public static MapKeySpec parseDelimitedFrom(java.io.InputStream input)
		    throws com.google.protobuf.InvalidProtocolBufferException {
			return parseDelimitedFrom(DEFAULT_INSTANCE, input);
		}
		public static MapKeySpec parseDelimitedFrom(
		    java.io.InputStream input,
		    com.google.protobuf.ExtensionRegistryLite extensionRegistry)
		    throws com.google.protobuf.InvalidProtocolBufferException {
			return parseDelimitedFrom(
			    DEFAULT_INSTANCE, input, extensionRegistry);
		}
		public static MapKeySpec parseFrom(
		    com.google.protobuf.CodedInputStream input)
		    throws com.google.protobuf.InvalidProtocolBufferException {
			return com.google.protobuf.GeneratedMessageLite.parseFrom(
			    DEFAULT_INSTANCE, input);
		}
		public static MapKeySpec parseFrom(
		    com.google.protobuf.CodedInputStream input,
		    com.google.protobuf.ExtensionRegistryLite extensionRegistry)
		    throws com.google.protobuf.InvalidProtocolBufferException {
			return com.google.protobuf.GeneratedMessageLite.parseFrom(
			    DEFAULT_INSTANCE, input, extensionRegistry);
		}

		public static Builder newBuilder() {
			return (Builder) DEFAULT_INSTANCE.createBuilder();
		}
		public static Builder newBuilder(MapKeySpec prototype) {
			return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
		}

		/**
		 * Protobuf type {@code yandex.cloud.api.MapKeySpec}
		 */
		public static final class Builder extends
		    com.google.protobuf.GeneratedMessageLite.Builder<
		      MapKeySpec, Builder> implements
		    // @@protoc_insertion_point(builder_implements:yandex.cloud.api.MapKeySpec)
		    MapKeySpecOrBuilder {
			// Construct using
			// yandex.cloud.api.Validation.MapKeySpec.newBuilder()
			private Builder() {
				super(DEFAULT_INSTANCE);
			}


			/**
			 * <code>string value = 1;</code>
			 * @return The value.
			 */
			@java.lang.Override
			public java.lang.String getValue() {
				return instance.getValue();
			}
			/**
			 * <code>string value = 1;</code>
			 * @return The bytes for value.
			 */
			@java.lang.Override
			public com.google.protobuf.ByteString
			    getValueBytes() {
				return instance.getValueBytes();
			}
			/**
			 * <code>string value = 1;</code>
			 * @param value The value to set.
			 * @return This builder for chaining.
			 */
			public Builder setValue(
			    java.lang.String value) {
				copyOnWrite();
				instance.setValue(value);
				return this;
			}
			/**
			 * <code>string value = 1;</code>
			 * @return This builder for chaining.
			 */
			public Builder clearValue() {
				copyOnWrite();
				instance.clearValue();
				return this;
			}
			/**
			 * <code>string value = 1;</code>
			 * @param value The bytes for value to set.
			 * @return This builder for chaining.
			 */
			public Builder setValueBytes(
			    com.google.protobuf.ByteString value) {
				copyOnWrite();
				instance.setValueBytes(value);
				return this;
			}

			/**
			 * <code>string pattern = 2;</code>
			 * @return The pattern.
			 */
			@java.lang.Override
			public java.lang.String getPattern() {
				return instance.getPattern();
			}
			/**
			 * <code>string pattern = 2;</code>
			 * @return The bytes for pattern.
			 */
			@java.lang.Override
			public com.google.protobuf.ByteString
			    getPatternBytes() {
				return instance.getPatternBytes();
			}
			/**
			 * <code>string pattern = 2;</code>
			 * @param value The pattern to set.
			 * @return This builder for chaining.
			 */
			public Builder setPattern(
			    java.lang.String value) {
				copyOnWrite();
				instance.setPattern(value);
				return this;
			}
			/**
			 * <code>string pattern = 2;</code>
			 * @return This builder for chaining.
			 */
			public Builder clearPattern() {
				copyOnWrite();
				instance.clearPattern();
				return this;
			}
			/**
			 * <code>string pattern = 2;</code>
			 * @param value The bytes for pattern to set.
			 * @return This builder for chaining.
			 */
			public Builder setPatternBytes(
			    com.google.protobuf.ByteString value) {
				copyOnWrite();
				instance.setPatternBytes(value);
				return this;
			}

			/**
			 * <code>string length = 3;</code>
			 * @return The length.
			 */
			@java.lang.Override
			public java.lang.String getLength() {
				return instance.getLength();
			}
			/**
			 * <code>string length = 3;</code>
			 * @return The bytes for length.
			 */
			@java.lang.Override
			public com.google.protobuf.ByteString
			    getLengthBytes() {
				return instance.getLengthBytes();
			}
			/**
			 * <code>string length = 3;</code>
			 * @param value The length to set.
			 * @return This builder for chaining.
			 */
			public Builder setLength(
			    java.lang.String value) {
				copyOnWrite();
				instance.setLength(value);
				return this;
			}
			/**
			 * <code>string length = 3;</code>
			 * @return This builder for chaining.
			 */
			public Builder clearLength() {
				copyOnWrite();
				instance.clearLength();
				return this;
			}
			/**
			 * <code>string length = 3;</code>
			 * @param value The bytes for length to set.
			 * @return This builder for chaining.
			 */
			public Builder setLengthBytes(
			    com.google.protobuf.ByteString value) {
				copyOnWrite();
				instance.setLengthBytes(value);
				return this;
			}

			// @@protoc_insertion_point(builder_scope:yandex.cloud.api.MapKeySpec)
		}
		@java.lang.Override
		@java.lang.SuppressWarnings({"unchecked", "fallthrough"})
		public final java.lang.Object dynamicMethod(
		    com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
		    java.lang.Object arg0, java.lang.Object arg1) {
			switch (method) {
			case NEW_MUTABLE_INSTANCE: {
				return new MapKeySpec();
			}
			case NEW_BUILDER: {
				return new Builder();
			}
			case BUILD_MESSAGE_INFO: {
				java.lang.Object[] objects = new java.lang.Object[] {
					"value_",
					"pattern_",
					"length_",
				};
				java.lang.String info =
				    "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0000\u0000\u0001\u0208\u0002" +
				    "\u0208\u0003\u0208";
				return newMessageInfo(DEFAULT_INSTANCE, info, objects);
			}
			case GET_DEFAULT_INSTANCE: {
				return DEFAULT_INSTANCE;
			}
			case GET_PARSER: {
				com.google.protobuf.Parser<MapKeySpec> parser = PARSER;
				if (parser == null) {
					synchronized (MapKeySpec.class) {
						parser = PARSER;
						if (parser == null) {
							parser =
							    new DefaultInstanceBasedParser<MapKeySpec>(
							        DEFAULT_INSTANCE);
							PARSER = parser;
						}
					}
				}
				return parser;
			}
			case GET_MEMOIZED_IS_INITIALIZED: {
				return (byte) 1;
			}
			case SET_MEMOIZED_IS_INITIALIZED: {
				return null;
			}
			}
			throw new UnsupportedOperationException();
		}


		// @@protoc_insertion_point(class_scope:yandex.cloud.api.MapKeySpec)
		private static final MapKeySpec DEFAULT_INSTANCE;
		static {
			MapKeySpec defaultInstance = new MapKeySpec();
			// New instances are implicitly immutable so no need to make
			// immutable.
			DEFAULT_INSTANCE = defaultInstance;
			com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
			    MapKeySpec.class, defaultInstance);
		}

		public static MapKeySpec getDefaultInstance() {
			return DEFAULT_INSTANCE;
		}

		private static volatile com.google.protobuf.Parser<MapKeySpec> PARSER;

		public static com.google.protobuf.Parser<MapKeySpec> parser() {
			return DEFAULT_INSTANCE.getParserForType();
		}
	}

	public static void registerAllExtensions(
	    com.google.protobuf.ExtensionRegistryLite registry) {
		registry.add(exactlyOne);
		registry.add(required);
		registry.add(pattern);
		registry.add(value);
		registry.add(size);
		registry.add(length);
		registry.add(unique);
		registry.add(mapKey);
		registry.add(bytes);
	}
}
