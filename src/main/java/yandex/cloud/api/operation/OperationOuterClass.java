package yandex.cloud.api.operation;

import com.google.protobuf.Any;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.Timestamp;
import com.google.rpc.Status;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Objects;

public final class OperationOuterClass {
    private OperationOuterClass() {
    }

    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }

    public static final class Operation extends GeneratedMessageLite<Operation, Operation.Builder> implements OperationOuterClass.OperationOrBuilder {
        public static final int ID_FIELD_NUMBER = 1;
        public static final int DESCRIPTION_FIELD_NUMBER = 2;
        public static final int CREATED_AT_FIELD_NUMBER = 3;
        public static final int CREATED_BY_FIELD_NUMBER = 4;
        public static final int MODIFIED_AT_FIELD_NUMBER = 5;
        public static final int DONE_FIELD_NUMBER = 6;
        public static final int METADATA_FIELD_NUMBER = 7;
        public static final int ERROR_FIELD_NUMBER = 8;
        public static final int RESPONSE_FIELD_NUMBER = 9;
        private static final OperationOuterClass.Operation DEFAULT_INSTANCE = new OperationOuterClass.Operation();
        private static volatile Parser<OperationOuterClass.Operation> PARSER;
        private int resultCase_ = 0;
        private Object result_;
        private String id_ = "";
        private String description_ = "";
        private Timestamp createdAt_;
        private String createdBy_ = "";
        private Timestamp modifiedAt_;
        private boolean done_;
        private Any metadata_;

        private Operation() {
        }

        public OperationOuterClass.Operation.ResultCase getResultCase() {
            return OperationOuterClass.Operation.ResultCase.forNumber(this.resultCase_);
        }

        private void clearResult() {
            this.resultCase_ = 0;
            this.result_ = null;
        }

        public String getId() {
            return this.id_;
        }

        public ByteString getIdBytes() {
            return ByteString.copyFromUtf8(this.id_);
        }

        private void setId(String value) {
            Objects.requireNonNull(value);
            this.id_ = value;
        }

        private void clearId() {
            this.id_ = getDefaultInstance().getId();
        }

        private void setIdBytes(ByteString value) {
            checkByteStringIsUtf8(value);
            this.id_ = value.toStringUtf8();
        }

        public String getDescription() {
            return this.description_;
        }

        public ByteString getDescriptionBytes() {
            return ByteString.copyFromUtf8(this.description_);
        }

        private void setDescription(String value) {
            Objects.requireNonNull(value);
            this.description_ = value;
        }

        private void clearDescription() {
            this.description_ = getDefaultInstance().getDescription();
        }

        private void setDescriptionBytes(ByteString value) {
            checkByteStringIsUtf8(value);
            this.description_ = value.toStringUtf8();
        }

        public boolean hasCreatedAt() {
            return this.createdAt_ != null;
        }

        public Timestamp getCreatedAt() {
            return this.createdAt_ == null ? Timestamp.getDefaultInstance() : this.createdAt_;
        }

        private void setCreatedAt(Timestamp value) {
            Objects.requireNonNull(value);
            this.createdAt_ = value;
        }

        private void clearCreatedAt() {
            this.createdAt_ = null;
        }

        private void mergeCreatedAt(Timestamp value) {
            Objects.requireNonNull(value);
            if (this.createdAt_ != null && this.createdAt_ != Timestamp.getDefaultInstance()) {
                this.createdAt_ = (Timestamp)((Timestamp.Builder)Timestamp.newBuilder(this.createdAt_).mergeFrom(value)).buildPartial();
            } else {
                this.createdAt_ = value;
            }

        }

        public String getCreatedBy() {
            return this.createdBy_;
        }

        public ByteString getCreatedByBytes() {
            return ByteString.copyFromUtf8(this.createdBy_);
        }

        private void setCreatedBy(String value) {
            Objects.requireNonNull(value);
            this.createdBy_ = value;
        }

        private void clearCreatedBy() {
            this.createdBy_ = getDefaultInstance().getCreatedBy();
        }

        private void setCreatedByBytes(ByteString value) {
            checkByteStringIsUtf8(value);
            this.createdBy_ = value.toStringUtf8();
        }

        public boolean hasModifiedAt() {
            return this.modifiedAt_ != null;
        }

        public Timestamp getModifiedAt() {
            return this.modifiedAt_ == null ? Timestamp.getDefaultInstance() : this.modifiedAt_;
        }

        private void setModifiedAt(Timestamp value) {
            Objects.requireNonNull(value);
            this.modifiedAt_ = value;
        }

        private void clearModifiedAt() {
            this.modifiedAt_ = null;
        }

        private void mergeModifiedAt(Timestamp value) {
            Objects.requireNonNull(value);
            if (this.modifiedAt_ != null && this.modifiedAt_ != Timestamp.getDefaultInstance()) {
                this.modifiedAt_ = (Timestamp)((Timestamp.Builder)Timestamp.newBuilder(this.modifiedAt_).mergeFrom(value)).buildPartial();
            } else {
                this.modifiedAt_ = value;
            }

        }

        public boolean getDone() {
            return this.done_;
        }

        private void setDone(boolean value) {
            this.done_ = value;
        }

        private void clearDone() {
            this.done_ = false;
        }

        public boolean hasMetadata() {
            return this.metadata_ != null;
        }

        public Any getMetadata() {
            return this.metadata_ == null ? Any.getDefaultInstance() : this.metadata_;
        }

        private void setMetadata(Any value) {
            Objects.requireNonNull(value);
            this.metadata_ = value;
        }

        private void clearMetadata() {
            this.metadata_ = null;
        }

        private void mergeMetadata(Any value) {
            Objects.requireNonNull(value);
            if (this.metadata_ != null && this.metadata_ != Any.getDefaultInstance()) {
                this.metadata_ = (Any)((com.google.protobuf.Any.Builder)Any.newBuilder(this.metadata_).mergeFrom(value)).buildPartial();
            } else {
                this.metadata_ = value;
            }

        }

        public boolean hasError() {
            return this.resultCase_ == 8;
        }

        public Status getError() {
            return this.resultCase_ == 8 ? (Status)this.result_ : Status.getDefaultInstance();
        }

        private void setError(Status value) {
            Objects.requireNonNull(value);
            this.result_ = value;
            this.resultCase_ = 8;
        }

        private void clearError() {
            if (this.resultCase_ == 8) {
                this.resultCase_ = 0;
                this.result_ = null;
            }

        }

        private void mergeError(Status value) {
            Objects.requireNonNull(value);
            if (this.resultCase_ == 8 && this.result_ != Status.getDefaultInstance()) {
                this.result_ = ((com.google.rpc.Status.Builder)Status.newBuilder((Status)this.result_).mergeFrom(value)).buildPartial();
            } else {
                this.result_ = value;
            }

            this.resultCase_ = 8;
        }

        public boolean hasResponse() {
            return this.resultCase_ == 9;
        }

        public Any getResponse() {
            return this.resultCase_ == 9 ? (Any)this.result_ : Any.getDefaultInstance();
        }

        private void setResponse(Any value) {
            Objects.requireNonNull(value);
            this.result_ = value;
            this.resultCase_ = 9;
        }

        private void clearResponse() {
            if (this.resultCase_ == 9) {
                this.resultCase_ = 0;
                this.result_ = null;
            }

        }

        private void mergeResponse(Any value) {
            Objects.requireNonNull(value);
            if (this.resultCase_ == 9 && this.result_ != Any.getDefaultInstance()) {
                this.result_ = ((com.google.protobuf.Any.Builder)Any.newBuilder((Any)this.result_).mergeFrom(value)).buildPartial();
            } else {
                this.result_ = value;
            }

            this.resultCase_ = 9;
        }

        public static OperationOuterClass.Operation parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return (OperationOuterClass.Operation)parseFrom(DEFAULT_INSTANCE, data);
        }

        public static OperationOuterClass.Operation parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (OperationOuterClass.Operation)parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static OperationOuterClass.Operation parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return (OperationOuterClass.Operation)parseFrom(DEFAULT_INSTANCE, data);
        }

        public static OperationOuterClass.Operation parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (OperationOuterClass.Operation)parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static OperationOuterClass.Operation parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return (OperationOuterClass.Operation)parseFrom(DEFAULT_INSTANCE, data);
        }

        public static OperationOuterClass.Operation parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (OperationOuterClass.Operation)parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static OperationOuterClass.Operation parseFrom(InputStream input) throws InvalidProtocolBufferException {
            return (OperationOuterClass.Operation)parseFrom(DEFAULT_INSTANCE, input);
        }

        public static OperationOuterClass.Operation parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (OperationOuterClass.Operation)parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static OperationOuterClass.Operation parseDelimitedFrom(InputStream input) throws InvalidProtocolBufferException {
            return (OperationOuterClass.Operation)parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static OperationOuterClass.Operation parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (OperationOuterClass.Operation)parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static OperationOuterClass.Operation parseFrom(CodedInputStream input) throws InvalidProtocolBufferException {
            return (OperationOuterClass.Operation)parseFrom(DEFAULT_INSTANCE, input);
        }

        public static OperationOuterClass.Operation parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (OperationOuterClass.Operation)parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static OperationOuterClass.Operation.Builder newBuilder() {
            return (OperationOuterClass.Operation.Builder)DEFAULT_INSTANCE.createBuilder();
        }

        public static OperationOuterClass.Operation.Builder newBuilder(OperationOuterClass.Operation prototype) {
            return (OperationOuterClass.Operation.Builder)DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static OperationOuterClass.Operation getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<OperationOuterClass.Operation> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        public final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
            switch(method) {
                case NEW_MUTABLE_INSTANCE:
                    return new OperationOuterClass.Operation();
                case NEW_BUILDER:
                    return new OperationOuterClass.Operation.Builder();
                case BUILD_MESSAGE_INFO:
                    Object[] objects = new Object[]{"result_", "resultCase_", "id_", "description_", "createdAt_", "createdBy_", "modifiedAt_", "done_", "metadata_", Status.class, Any.class};
                    String info = "\u0000\t\u0001\u0000\u0001\t\t\u0000\u0000\u0000\u0001\u0208\u0002\u0208\u0003\t\u0004\u0208\u0005\t\u0006\u0007\u0007\t\b<\u0000\t<\u0000";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser parser = PARSER;
                    if (parser == null) {
                        synchronized(OperationOuterClass.Operation.class) {
                            parser = PARSER;
                            if (parser == null) {
                                PARSER = parser = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                            }
                        }
                    }

                    return parser;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return (byte)1;
                case SET_MEMOIZED_IS_INITIALIZED:
                    return null;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        static {
            GeneratedMessageLite.registerDefaultInstance(OperationOuterClass.Operation.class, DEFAULT_INSTANCE);
        }

        public static enum ResultCase {
            ERROR(8),
            RESPONSE(9),
            RESULT_NOT_SET(0);

            private final int value;

            private ResultCase(int value) {
                this.value = value;
            }

            @Deprecated
            public static OperationOuterClass.Operation.ResultCase valueOf(int value) {
                return forNumber(value);
            }

            public int getNumber() {
                return this.value;
            }

            public static OperationOuterClass.Operation.ResultCase forNumber(int value) {
                switch(value) {
                    case 0:
                        return RESULT_NOT_SET;
                    case 8:
                        return ERROR;
                    case 9:
                        return RESPONSE;
                    default:
                        return null;
                }
            }
        }

        public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<OperationOuterClass.Operation, OperationOuterClass.Operation.Builder> implements OperationOuterClass.OperationOrBuilder {
            private Builder() {
                super(OperationOuterClass.Operation.DEFAULT_INSTANCE);
            }

            public OperationOuterClass.Operation.ResultCase getResultCase() {
                return ((OperationOuterClass.Operation)this.instance).getResultCase();
            }

            public OperationOuterClass.Operation.Builder clearResult() {
                this.copyOnWrite();
                ((OperationOuterClass.Operation)this.instance).clearResult();
                return this;
            }

            public String getId() {
                return ((OperationOuterClass.Operation)this.instance).getId();
            }

            public ByteString getIdBytes() {
                return ((OperationOuterClass.Operation)this.instance).getIdBytes();
            }

            public OperationOuterClass.Operation.Builder setId(String value) {
                this.copyOnWrite();
                ((OperationOuterClass.Operation)this.instance).setId(value);
                return this;
            }

            public OperationOuterClass.Operation.Builder clearId() {
                this.copyOnWrite();
                ((OperationOuterClass.Operation)this.instance).clearId();
                return this;
            }

            public OperationOuterClass.Operation.Builder setIdBytes(ByteString value) {
                this.copyOnWrite();
                ((OperationOuterClass.Operation)this.instance).setIdBytes(value);
                return this;
            }

            public String getDescription() {
                return ((OperationOuterClass.Operation)this.instance).getDescription();
            }

            public ByteString getDescriptionBytes() {
                return ((OperationOuterClass.Operation)this.instance).getDescriptionBytes();
            }

            public OperationOuterClass.Operation.Builder setDescription(String value) {
                this.copyOnWrite();
                ((OperationOuterClass.Operation)this.instance).setDescription(value);
                return this;
            }

            public OperationOuterClass.Operation.Builder clearDescription() {
                this.copyOnWrite();
                ((OperationOuterClass.Operation)this.instance).clearDescription();
                return this;
            }

            public OperationOuterClass.Operation.Builder setDescriptionBytes(ByteString value) {
                this.copyOnWrite();
                ((OperationOuterClass.Operation)this.instance).setDescriptionBytes(value);
                return this;
            }

            public boolean hasCreatedAt() {
                return ((OperationOuterClass.Operation)this.instance).hasCreatedAt();
            }

            public Timestamp getCreatedAt() {
                return ((OperationOuterClass.Operation)this.instance).getCreatedAt();
            }

            public OperationOuterClass.Operation.Builder setCreatedAt(Timestamp value) {
                this.copyOnWrite();
                ((OperationOuterClass.Operation)this.instance).setCreatedAt(value);
                return this;
            }

            public OperationOuterClass.Operation.Builder setCreatedAt(com.google.protobuf.Timestamp.Builder builderForValue) {
                this.copyOnWrite();
                ((OperationOuterClass.Operation)this.instance).setCreatedAt((Timestamp)builderForValue.build());
                return this;
            }

            public OperationOuterClass.Operation.Builder mergeCreatedAt(Timestamp value) {
                this.copyOnWrite();
                ((OperationOuterClass.Operation)this.instance).mergeCreatedAt(value);
                return this;
            }

            public OperationOuterClass.Operation.Builder clearCreatedAt() {
                this.copyOnWrite();
                ((OperationOuterClass.Operation)this.instance).clearCreatedAt();
                return this;
            }

            public String getCreatedBy() {
                return ((OperationOuterClass.Operation)this.instance).getCreatedBy();
            }

            public ByteString getCreatedByBytes() {
                return ((OperationOuterClass.Operation)this.instance).getCreatedByBytes();
            }

            public OperationOuterClass.Operation.Builder setCreatedBy(String value) {
                this.copyOnWrite();
                ((OperationOuterClass.Operation)this.instance).setCreatedBy(value);
                return this;
            }

            public OperationOuterClass.Operation.Builder clearCreatedBy() {
                this.copyOnWrite();
                ((OperationOuterClass.Operation)this.instance).clearCreatedBy();
                return this;
            }

            public OperationOuterClass.Operation.Builder setCreatedByBytes(ByteString value) {
                this.copyOnWrite();
                ((OperationOuterClass.Operation)this.instance).setCreatedByBytes(value);
                return this;
            }

            public boolean hasModifiedAt() {
                return ((OperationOuterClass.Operation)this.instance).hasModifiedAt();
            }

            public Timestamp getModifiedAt() {
                return ((OperationOuterClass.Operation)this.instance).getModifiedAt();
            }

            public OperationOuterClass.Operation.Builder setModifiedAt(Timestamp value) {
                this.copyOnWrite();
                ((OperationOuterClass.Operation)this.instance).setModifiedAt(value);
                return this;
            }

            public OperationOuterClass.Operation.Builder setModifiedAt(com.google.protobuf.Timestamp.Builder builderForValue) {
                this.copyOnWrite();
                ((OperationOuterClass.Operation)this.instance).setModifiedAt((Timestamp)builderForValue.build());
                return this;
            }

            public OperationOuterClass.Operation.Builder mergeModifiedAt(Timestamp value) {
                this.copyOnWrite();
                ((OperationOuterClass.Operation)this.instance).mergeModifiedAt(value);
                return this;
            }

            public OperationOuterClass.Operation.Builder clearModifiedAt() {
                this.copyOnWrite();
                ((OperationOuterClass.Operation)this.instance).clearModifiedAt();
                return this;
            }

            public boolean getDone() {
                return ((OperationOuterClass.Operation)this.instance).getDone();
            }

            public OperationOuterClass.Operation.Builder setDone(boolean value) {
                this.copyOnWrite();
                ((OperationOuterClass.Operation)this.instance).setDone(value);
                return this;
            }

            public OperationOuterClass.Operation.Builder clearDone() {
                this.copyOnWrite();
                ((OperationOuterClass.Operation)this.instance).clearDone();
                return this;
            }

            public boolean hasMetadata() {
                return ((OperationOuterClass.Operation)this.instance).hasMetadata();
            }

            public Any getMetadata() {
                return ((OperationOuterClass.Operation)this.instance).getMetadata();
            }

            public OperationOuterClass.Operation.Builder setMetadata(Any value) {
                this.copyOnWrite();
                ((OperationOuterClass.Operation)this.instance).setMetadata(value);
                return this;
            }

            public OperationOuterClass.Operation.Builder setMetadata(com.google.protobuf.Any.Builder builderForValue) {
                this.copyOnWrite();
                ((OperationOuterClass.Operation)this.instance).setMetadata((Any)builderForValue.build());
                return this;
            }

            public OperationOuterClass.Operation.Builder mergeMetadata(Any value) {
                this.copyOnWrite();
                ((OperationOuterClass.Operation)this.instance).mergeMetadata(value);
                return this;
            }

            public OperationOuterClass.Operation.Builder clearMetadata() {
                this.copyOnWrite();
                ((OperationOuterClass.Operation)this.instance).clearMetadata();
                return this;
            }

            public boolean hasError() {
                return ((OperationOuterClass.Operation)this.instance).hasError();
            }

            public Status getError() {
                return ((OperationOuterClass.Operation)this.instance).getError();
            }

            public OperationOuterClass.Operation.Builder setError(Status value) {
                this.copyOnWrite();
                ((OperationOuterClass.Operation)this.instance).setError(value);
                return this;
            }

            public OperationOuterClass.Operation.Builder setError(com.google.rpc.Status.Builder builderForValue) {
                this.copyOnWrite();
                ((OperationOuterClass.Operation)this.instance).setError((Status)builderForValue.build());
                return this;
            }

            public OperationOuterClass.Operation.Builder mergeError(Status value) {
                this.copyOnWrite();
                ((OperationOuterClass.Operation)this.instance).mergeError(value);
                return this;
            }

            public OperationOuterClass.Operation.Builder clearError() {
                this.copyOnWrite();
                ((OperationOuterClass.Operation)this.instance).clearError();
                return this;
            }

            public boolean hasResponse() {
                return ((OperationOuterClass.Operation)this.instance).hasResponse();
            }

            public Any getResponse() {
                return ((OperationOuterClass.Operation)this.instance).getResponse();
            }

            public OperationOuterClass.Operation.Builder setResponse(Any value) {
                this.copyOnWrite();
                ((OperationOuterClass.Operation)this.instance).setResponse(value);
                return this;
            }

            public OperationOuterClass.Operation.Builder setResponse(com.google.protobuf.Any.Builder builderForValue) {
                this.copyOnWrite();
                ((OperationOuterClass.Operation)this.instance).setResponse((Any)builderForValue.build());
                return this;
            }

            public OperationOuterClass.Operation.Builder mergeResponse(Any value) {
                this.copyOnWrite();
                ((OperationOuterClass.Operation)this.instance).mergeResponse(value);
                return this;
            }

            public OperationOuterClass.Operation.Builder clearResponse() {
                this.copyOnWrite();
                ((OperationOuterClass.Operation)this.instance).clearResponse();
                return this;
            }
        }
    }

    public interface OperationOrBuilder extends MessageLiteOrBuilder {
        OperationOuterClass.Operation.ResultCase getResultCase();

        String getId();

        ByteString getIdBytes();

        String getDescription();

        ByteString getDescriptionBytes();

        boolean hasCreatedAt();

        Timestamp getCreatedAt();

        String getCreatedBy();

        ByteString getCreatedByBytes();

        boolean hasModifiedAt();

        Timestamp getModifiedAt();

        boolean getDone();

        boolean hasMetadata();

        Any getMetadata();

        boolean hasError();

        Status getError();

        boolean hasResponse();

        Any getResponse();
    }
}
