package yandex.cloud.api.ai.tts.v3;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class Tts {
    private Tts() {
    }

    public static void registerAllExtensions(ExtensionRegistryLite extensionRegistryLite) {
    }

    public interface AudioChunkOrBuilder extends MessageLiteOrBuilder {
        ByteString getData();
    }

    public interface AudioContentOrBuilder extends MessageLiteOrBuilder {
        AudioContent.AudioSourceCase getAudioSourceCase();

        AudioFormatOptions getAudioSpec();

        ByteString getContent();

        boolean hasAudioSpec();

        boolean hasContent();
    }

    public interface AudioFormatOptionsOrBuilder extends MessageLiteOrBuilder {
        AudioFormatOptions.AudioFormatCase getAudioFormatCase();

        ContainerAudio getContainerAudio();

        RawAudio getRawAudio();

        boolean hasContainerAudio();

        boolean hasRawAudio();
    }

    public interface AudioTemplateOrBuilder extends MessageLiteOrBuilder {
        AudioContent getAudio();

        TextTemplate getTextTemplate();

        AudioVariable getVariables(int i);

        int getVariablesCount();

        List<AudioVariable> getVariablesList();

        boolean hasAudio();

        boolean hasTextTemplate();
    }

    public interface AudioVariableOrBuilder extends MessageLiteOrBuilder {
        long getVariableLengthMs();

        String getVariableName();

        ByteString getVariableNameBytes();

        long getVariableStartMs();
    }

    public interface ContainerAudioOrBuilder extends MessageLiteOrBuilder {
        ContainerAudio.ContainerAudioType getContainerAudioType();

        int getContainerAudioTypeValue();
    }

    public interface HintsOrBuilder extends MessageLiteOrBuilder {
        AudioTemplate getAudioTemplate();

        Hints.HintCase getHintCase();

        double getSpeed();

        String getVoice();

        ByteString getVoiceBytes();

        double getVolume();

        boolean hasAudioTemplate();

        boolean hasSpeed();

        boolean hasVoice();

        boolean hasVolume();
    }

    public interface RawAudioOrBuilder extends MessageLiteOrBuilder {
        RawAudio.AudioEncoding getAudioEncoding();

        int getAudioEncodingValue();

        long getSampleRateHertz();
    }

    public interface TextTemplateOrBuilder extends MessageLiteOrBuilder {
        String getTextTemplate();

        ByteString getTextTemplateBytes();

        TextVariable getVariables(int i);

        int getVariablesCount();

        List<TextVariable> getVariablesList();
    }

    public interface TextVariableOrBuilder extends MessageLiteOrBuilder {
        String getVariableName();

        ByteString getVariableNameBytes();

        String getVariableValue();

        ByteString getVariableValueBytes();
    }

    public interface UtteranceSynthesisRequestOrBuilder extends MessageLiteOrBuilder {
        Hints getHints(int i);

        int getHintsCount();

        List<Hints> getHintsList();

        String getModel();

        ByteString getModelBytes();

        AudioFormatOptions getOutputAudioSpec();

        String getText();

        ByteString getTextBytes();

        TextTemplate getTextTemplate();

        UtteranceSynthesisRequest.UtteranceCase getUtteranceCase();

        boolean hasOutputAudioSpec();

        boolean hasText();

        boolean hasTextTemplate();
    }

    public interface UtteranceSynthesisResponseOrBuilder extends MessageLiteOrBuilder {
        AudioChunk getAudioChunk();

        boolean hasAudioChunk();
    }

    public static final class UtteranceSynthesisRequest extends GeneratedMessageLite<UtteranceSynthesisRequest, UtteranceSynthesisRequest.Builder> implements UtteranceSynthesisRequestOrBuilder {
        public static final int HINTS_FIELD_NUMBER = 4;
        public static final int MODEL_FIELD_NUMBER = 1;
        public static final int OUTPUT_AUDIO_SPEC_FIELD_NUMBER = 5;
        private static final UtteranceSynthesisRequest DEFAULT_INSTANCE = new UtteranceSynthesisRequest();
        private static volatile Parser<UtteranceSynthesisRequest> PARSER = null;
        public static final int TEXT_FIELD_NUMBER = 2;
        public static final int TEXT_TEMPLATE_FIELD_NUMBER = 3;
        private Internal.ProtobufList<Hints> hints_ = emptyProtobufList();
        private String model_ = "";
        private AudioFormatOptions outputAudioSpec_;
        private int utteranceCase_ = 0;
        private Object utterance_;

        private UtteranceSynthesisRequest() {
        }

        public enum UtteranceCase {
            TEXT(2),
            TEXT_TEMPLATE(3),
            UTTERANCE_NOT_SET(0);
            
            private final int value;

            private UtteranceCase(int value2) {
                this.value = value2;
            }

            @Deprecated
            public static UtteranceCase valueOf(int value2) {
                return forNumber(value2);
            }

            public static UtteranceCase forNumber(int value2) {
                if (value2 == 0) {
                    return UTTERANCE_NOT_SET;
                }
                if (value2 == 2) {
                    return TEXT;
                }
                if (value2 != 3) {
                    return null;
                }
                return TEXT_TEMPLATE;
            }

            public int getNumber() {
                return this.value;
            }
        }

        public UtteranceCase getUtteranceCase() {
            return UtteranceCase.forNumber(this.utteranceCase_);
        }

        private void clearUtterance() {
            this.utteranceCase_ = 0;
            this.utterance_ = null;
        }

        public boolean hasOutputAudioSpec() {
            return this.outputAudioSpec_ != null;
        }

        public AudioFormatOptions getOutputAudioSpec() {
            AudioFormatOptions audioFormatOptions = this.outputAudioSpec_;
            return audioFormatOptions == null ? AudioFormatOptions.getDefaultInstance() : audioFormatOptions;
        }

        private void setOutputAudioSpec(AudioFormatOptions value) {
            Objects.requireNonNull(value);
            this.outputAudioSpec_ = value;
        }

        private void mergeOutputAudioSpec(AudioFormatOptions value) {
            Objects.requireNonNull(value);
            AudioFormatOptions audioFormatOptions = this.outputAudioSpec_;
            if (audioFormatOptions == null || audioFormatOptions == AudioFormatOptions.getDefaultInstance()) {
                this.outputAudioSpec_ = value;
            } else {
                this.outputAudioSpec_ = ((AudioFormatOptions.Builder) AudioFormatOptions.newBuilder(this.outputAudioSpec_).mergeFrom(value)).buildPartial();
            }
        }

        private void clearOutputAudioSpec() {
            this.outputAudioSpec_ = null;
        }

        public boolean hasText() {
            return this.utteranceCase_ == 2;
        }

        public String getText() {
            if (this.utteranceCase_ == 2) {
                return (String) this.utterance_;
            }
            return "";
        }

        public ByteString getTextBytes() {
            return ByteString.copyFromUtf8(this.utteranceCase_ == 2 ? (String) this.utterance_ : "");
        }

        private void setText(String value) {
            Objects.requireNonNull(value);
            this.utteranceCase_ = 2;
            this.utterance_ = value;
        }

        private void clearText() {
            if (this.utteranceCase_ == 2) {
                this.utteranceCase_ = 0;
                this.utterance_ = null;
            }
        }

        private void setTextBytes(ByteString value) {
            AbstractMessageLite.checkByteStringIsUtf8(value);
            this.utterance_ = value.toStringUtf8();
            this.utteranceCase_ = 2;
        }

        public TextTemplate getTextTemplate() {
            if (this.utteranceCase_ == 3) {
                return (TextTemplate) this.utterance_;
            }
            return TextTemplate.getDefaultInstance();
        }

        public boolean hasTextTemplate() {
            return this.utteranceCase_ == 3;
        }

        private void setTextTemplate(TextTemplate value) {
            Objects.requireNonNull(value);
            this.utterance_ = value;
            this.utteranceCase_ = 3;
        }

        private void mergeTextTemplate(TextTemplate value) {
            Objects.requireNonNull(value);
            if (this.utteranceCase_ != 3 || this.utterance_ == TextTemplate.getDefaultInstance()) {
                this.utterance_ = value;
            } else {
                this.utterance_ = ((TextTemplate.Builder) TextTemplate.newBuilder((TextTemplate) this.utterance_).mergeFrom(value)).buildPartial();
            }
            this.utteranceCase_ = 3;
        }

        private void clearTextTemplate() {
            if (this.utteranceCase_ == 3) {
                this.utteranceCase_ = 0;
                this.utterance_ = null;
            }
        }

        public String getModel() {
            return this.model_;
        }

        public ByteString getModelBytes() {
            return ByteString.copyFromUtf8(this.model_);
        }

        private void setModel(String value) {
            Objects.requireNonNull(value);
            this.model_ = value;
        }

        private void clearModel() {
            this.model_ = getDefaultInstance().getModel();
        }

        private void setModelBytes(ByteString value) {
            AbstractMessageLite.checkByteStringIsUtf8(value);
            this.model_ = value.toStringUtf8();
        }

        public List<Hints> getHintsList() {
            return this.hints_;
        }

        public List<? extends HintsOrBuilder> getHintsOrBuilderList() {
            return this.hints_;
        }

        public int getHintsCount() {
            return this.hints_.size();
        }

        public Hints getHints(int index) {
            return (Hints) this.hints_.get(index);
        }

        public HintsOrBuilder getHintsOrBuilder(int index) {
            return (HintsOrBuilder) this.hints_.get(index);
        }

        private void ensureHintsIsMutable() {
            Internal.ProtobufList<Hints> tmp = this.hints_;
            if (!tmp.isModifiable()) {
                this.hints_ = GeneratedMessageLite.mutableCopy(tmp);
            }
        }

        private void setHints(int index, Hints value) {
            Objects.requireNonNull(value);
            ensureHintsIsMutable();
            this.hints_.set(index, value);
        }

        private void addHints(Hints value) {
            Objects.requireNonNull(value);
            ensureHintsIsMutable();
            this.hints_.add(value);
        }

        private void addHints(int index, Hints value) {
            Objects.requireNonNull(value);
            ensureHintsIsMutable();
            this.hints_.add(index, value);
        }

        private void addAllHints(Iterable<? extends Hints> values) {
            ensureHintsIsMutable();
            AbstractMessageLite.addAll((Iterable) values, (List) this.hints_);
        }

        private void clearHints() {
            this.hints_ = emptyProtobufList();
        }

        private void removeHints(int index) {
            ensureHintsIsMutable();
            this.hints_.remove(index);
        }

        public static UtteranceSynthesisRequest parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return (UtteranceSynthesisRequest) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static UtteranceSynthesisRequest parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (UtteranceSynthesisRequest) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static UtteranceSynthesisRequest parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return (UtteranceSynthesisRequest) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static UtteranceSynthesisRequest parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (UtteranceSynthesisRequest) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static UtteranceSynthesisRequest parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return (UtteranceSynthesisRequest) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static UtteranceSynthesisRequest parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (UtteranceSynthesisRequest) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static UtteranceSynthesisRequest parseFrom(InputStream input) throws InvalidProtocolBufferException {
            return (UtteranceSynthesisRequest) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static UtteranceSynthesisRequest parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (UtteranceSynthesisRequest) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static UtteranceSynthesisRequest parseDelimitedFrom(InputStream input) throws InvalidProtocolBufferException {
            return (UtteranceSynthesisRequest) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static UtteranceSynthesisRequest parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (UtteranceSynthesisRequest) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static UtteranceSynthesisRequest parseFrom(CodedInputStream input) throws InvalidProtocolBufferException {
            return (UtteranceSynthesisRequest) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static UtteranceSynthesisRequest parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (UtteranceSynthesisRequest) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }

        public static Builder newBuilder(UtteranceSynthesisRequest prototype) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static final class Builder extends GeneratedMessageLite.Builder<UtteranceSynthesisRequest, Builder> implements UtteranceSynthesisRequestOrBuilder {
            private Builder() {
                super(UtteranceSynthesisRequest.DEFAULT_INSTANCE);
            }

            @Override // yandex.cloud.api.ai.tts.v3.Tts.UtteranceSynthesisRequestOrBuilder
            public UtteranceCase getUtteranceCase() {
                return ((UtteranceSynthesisRequest) this.instance).getUtteranceCase();
            }

            public Builder clearUtterance() {
                copyOnWrite();
                ((UtteranceSynthesisRequest) this.instance).clearUtterance();
                return this;
            }

            @Override // yandex.cloud.api.ai.tts.v3.Tts.UtteranceSynthesisRequestOrBuilder
            public boolean hasOutputAudioSpec() {
                return ((UtteranceSynthesisRequest) this.instance).hasOutputAudioSpec();
            }

            @Override // yandex.cloud.api.ai.tts.v3.Tts.UtteranceSynthesisRequestOrBuilder
            public AudioFormatOptions getOutputAudioSpec() {
                return ((UtteranceSynthesisRequest) this.instance).getOutputAudioSpec();
            }

            public Builder setOutputAudioSpec(AudioFormatOptions value) {
                copyOnWrite();
                ((UtteranceSynthesisRequest) this.instance).setOutputAudioSpec(value);
                return this;
            }

            public Builder setOutputAudioSpec(AudioFormatOptions.Builder builderForValue) {
                copyOnWrite();
                ((UtteranceSynthesisRequest) this.instance).setOutputAudioSpec(builderForValue.build());
                return this;
            }

            public Builder mergeOutputAudioSpec(AudioFormatOptions value) {
                copyOnWrite();
                ((UtteranceSynthesisRequest) this.instance).mergeOutputAudioSpec(value);
                return this;
            }

            public Builder clearOutputAudioSpec() {
                copyOnWrite();
                ((UtteranceSynthesisRequest) this.instance).clearOutputAudioSpec();
                return this;
            }

            @Override // yandex.cloud.api.ai.tts.v3.Tts.UtteranceSynthesisRequestOrBuilder
            public boolean hasText() {
                return ((UtteranceSynthesisRequest) this.instance).hasText();
            }

            @Override // yandex.cloud.api.ai.tts.v3.Tts.UtteranceSynthesisRequestOrBuilder
            public String getText() {
                return ((UtteranceSynthesisRequest) this.instance).getText();
            }

            @Override // yandex.cloud.api.ai.tts.v3.Tts.UtteranceSynthesisRequestOrBuilder
            public ByteString getTextBytes() {
                return ((UtteranceSynthesisRequest) this.instance).getTextBytes();
            }

            public Builder setText(String value) {
                copyOnWrite();
                ((UtteranceSynthesisRequest) this.instance).setText(value);
                return this;
            }

            public Builder clearText() {
                copyOnWrite();
                ((UtteranceSynthesisRequest) this.instance).clearText();
                return this;
            }

            public Builder setTextBytes(ByteString value) {
                copyOnWrite();
                ((UtteranceSynthesisRequest) this.instance).setTextBytes(value);
                return this;
            }

            @Override // yandex.cloud.api.ai.tts.v3.Tts.UtteranceSynthesisRequestOrBuilder
            public TextTemplate getTextTemplate() {
                return ((UtteranceSynthesisRequest) this.instance).getTextTemplate();
            }

            @Override // yandex.cloud.api.ai.tts.v3.Tts.UtteranceSynthesisRequestOrBuilder
            public boolean hasTextTemplate() {
                return ((UtteranceSynthesisRequest) this.instance).hasTextTemplate();
            }

            public Builder setTextTemplate(TextTemplate value) {
                copyOnWrite();
                ((UtteranceSynthesisRequest) this.instance).setTextTemplate(value);
                return this;
            }

            public Builder setTextTemplate(TextTemplate.Builder builderForValue) {
                copyOnWrite();
                ((UtteranceSynthesisRequest) this.instance).setTextTemplate(builderForValue.build());
                return this;
            }

            public Builder mergeTextTemplate(TextTemplate value) {
                copyOnWrite();
                ((UtteranceSynthesisRequest) this.instance).mergeTextTemplate(value);
                return this;
            }

            public Builder clearTextTemplate() {
                copyOnWrite();
                ((UtteranceSynthesisRequest) this.instance).clearTextTemplate();
                return this;
            }

            @Override // yandex.cloud.api.ai.tts.v3.Tts.UtteranceSynthesisRequestOrBuilder
            public String getModel() {
                return ((UtteranceSynthesisRequest) this.instance).getModel();
            }

            @Override // yandex.cloud.api.ai.tts.v3.Tts.UtteranceSynthesisRequestOrBuilder
            public ByteString getModelBytes() {
                return ((UtteranceSynthesisRequest) this.instance).getModelBytes();
            }

            public Builder setModel(String value) {
                copyOnWrite();
                ((UtteranceSynthesisRequest) this.instance).setModel(value);
                return this;
            }

            public Builder clearModel() {
                copyOnWrite();
                ((UtteranceSynthesisRequest) this.instance).clearModel();
                return this;
            }

            public Builder setModelBytes(ByteString value) {
                copyOnWrite();
                ((UtteranceSynthesisRequest) this.instance).setModelBytes(value);
                return this;
            }

            @Override // yandex.cloud.api.ai.tts.v3.Tts.UtteranceSynthesisRequestOrBuilder
            public List<Hints> getHintsList() {
                return Collections.unmodifiableList(((UtteranceSynthesisRequest) this.instance).getHintsList());
            }

            @Override // yandex.cloud.api.ai.tts.v3.Tts.UtteranceSynthesisRequestOrBuilder
            public int getHintsCount() {
                return ((UtteranceSynthesisRequest) this.instance).getHintsCount();
            }

            @Override // yandex.cloud.api.ai.tts.v3.Tts.UtteranceSynthesisRequestOrBuilder
            public Hints getHints(int index) {
                return ((UtteranceSynthesisRequest) this.instance).getHints(index);
            }

            public Builder setHints(int index, Hints value) {
                copyOnWrite();
                ((UtteranceSynthesisRequest) this.instance).setHints(index, value);
                return this;
            }

            public Builder setHints(int index, Hints.Builder builderForValue) {
                copyOnWrite();
                ((UtteranceSynthesisRequest) this.instance).setHints(index, builderForValue.build());
                return this;
            }

            public Builder addHints(Hints value) {
                copyOnWrite();
                ((UtteranceSynthesisRequest) this.instance).addHints(value);
                return this;
            }

            public Builder addHints(int index, Hints value) {
                copyOnWrite();
                ((UtteranceSynthesisRequest) this.instance).addHints(index, value);
                return this;
            }

            public Builder addHints(Hints.Builder builderForValue) {
                copyOnWrite();
                ((UtteranceSynthesisRequest) this.instance).addHints(builderForValue.build());
                return this;
            }

            public Builder addHints(int index, Hints.Builder builderForValue) {
                copyOnWrite();
                ((UtteranceSynthesisRequest) this.instance).addHints(index, builderForValue.build());
                return this;
            }

            public Builder addAllHints(Iterable<? extends Hints> values) {
                copyOnWrite();
                ((UtteranceSynthesisRequest) this.instance).addAllHints(values);
                return this;
            }

            public Builder clearHints() {
                copyOnWrite();
                ((UtteranceSynthesisRequest) this.instance).clearHints();
                return this;
            }

            public Builder removeHints(int index) {
                copyOnWrite();
                ((UtteranceSynthesisRequest) this.instance).removeHints(index);
                return this;
            }
        }

        @Override // com.google.protobuf.GeneratedMessageLite
        public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new UtteranceSynthesisRequest();
                case NEW_BUILDER:
                    return new Builder();
                case BUILD_MESSAGE_INFO:
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0005\u0001\u0000\u0001\u0005\u0005\u0000\u0001\u0000\u0001\u0208\u0002\u023b\u0000\u0003<\u0000\u0004\u001b\u0005\t", new Object[]{"utterance_", "utteranceCase_", "model_", TextTemplate.class, "hints_", Hints.class, "outputAudioSpec_"});
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<UtteranceSynthesisRequest> parser = PARSER;
                    if (parser == null) {
                        synchronized (UtteranceSynthesisRequest.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return (byte) 1;
                case SET_MEMOIZED_IS_INITIALIZED:
                    return null;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        static {
            GeneratedMessageLite.registerDefaultInstance(UtteranceSynthesisRequest.class, DEFAULT_INSTANCE);
        }

        public static UtteranceSynthesisRequest getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<UtteranceSynthesisRequest> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    public static final class Hints extends GeneratedMessageLite<Hints, Hints.Builder> implements HintsOrBuilder {
        public static final int AUDIO_TEMPLATE_FIELD_NUMBER = 2;
        private static final Hints DEFAULT_INSTANCE = new Hints();
        private static volatile Parser<Hints> PARSER = null;
        public static final int SPEED_FIELD_NUMBER = 3;
        public static final int VOICE_FIELD_NUMBER = 1;
        public static final int VOLUME_FIELD_NUMBER = 4;
        private int hintCase_ = 0;
        private Object hint_;

        private Hints() {
        }

        public enum HintCase {
            VOICE(1),
            AUDIO_TEMPLATE(2),
            SPEED(3),
            VOLUME(4),
            HINT_NOT_SET(0);
            
            private final int value;

            private HintCase(int value2) {
                this.value = value2;
            }

            @Deprecated
            public static HintCase valueOf(int value2) {
                return forNumber(value2);
            }

            public static HintCase forNumber(int value2) {
                if (value2 == 0) {
                    return HINT_NOT_SET;
                }
                if (value2 == 1) {
                    return VOICE;
                }
                if (value2 == 2) {
                    return AUDIO_TEMPLATE;
                }
                if (value2 == 3) {
                    return SPEED;
                }
                if (value2 != 4) {
                    return null;
                }
                return VOLUME;
            }

            public int getNumber() {
                return this.value;
            }
        }

        public HintCase getHintCase() {
            return HintCase.forNumber(this.hintCase_);
        }

        private void clearHint() {
            this.hintCase_ = 0;
            this.hint_ = null;
        }

        public boolean hasVoice() {
            return this.hintCase_ == 1;
        }

        public String getVoice() {
            if (this.hintCase_ == 1) {
                return (String) this.hint_;
            }
            return "";
        }

        public ByteString getVoiceBytes() {
            return ByteString.copyFromUtf8(this.hintCase_ == 1 ? (String) this.hint_ : "");
        }

        private void setVoice(String value) {
            Objects.requireNonNull(value);
            this.hintCase_ = 1;
            this.hint_ = value;
        }

        private void clearVoice() {
            if (this.hintCase_ == 1) {
                this.hintCase_ = 0;
                this.hint_ = null;
            }
        }

        private void setVoiceBytes(ByteString value) {
            AbstractMessageLite.checkByteStringIsUtf8(value);
            this.hint_ = value.toStringUtf8();
            this.hintCase_ = 1;
        }

        public boolean hasAudioTemplate() {
            return this.hintCase_ == 2;
        }

        public AudioTemplate getAudioTemplate() {
            if (this.hintCase_ == 2) {
                return (AudioTemplate) this.hint_;
            }
            return AudioTemplate.getDefaultInstance();
        }

        private void setAudioTemplate(AudioTemplate value) {
            Objects.requireNonNull(value);
            this.hint_ = value;
            this.hintCase_ = 2;
        }

        private void mergeAudioTemplate(AudioTemplate value) {
            Objects.requireNonNull(value);
            if (this.hintCase_ != 2 || this.hint_ == AudioTemplate.getDefaultInstance()) {
                this.hint_ = value;
            } else {
                this.hint_ = ((AudioTemplate.Builder) AudioTemplate.newBuilder((AudioTemplate) this.hint_).mergeFrom(value)).buildPartial();
            }
            this.hintCase_ = 2;
        }

        private void clearAudioTemplate() {
            if (this.hintCase_ == 2) {
                this.hintCase_ = 0;
                this.hint_ = null;
            }
        }

        public boolean hasSpeed() {
            return this.hintCase_ == 3;
        }

        public double getSpeed() {
            if (this.hintCase_ == 3) {
                return ((Double) this.hint_).doubleValue();
            }
            return 0.0d;
        }

        private void setSpeed(double value) {
            this.hintCase_ = 3;
            this.hint_ = Double.valueOf(value);
        }

        private void clearSpeed() {
            if (this.hintCase_ == 3) {
                this.hintCase_ = 0;
                this.hint_ = null;
            }
        }

        public boolean hasVolume() {
            return this.hintCase_ == 4;
        }

        public double getVolume() {
            if (this.hintCase_ == 4) {
                return ((Double) this.hint_).doubleValue();
            }
            return 0.0d;
        }

        private void setVolume(double value) {
            this.hintCase_ = 4;
            this.hint_ = Double.valueOf(value);
        }

        private void clearVolume() {
            if (this.hintCase_ == 4) {
                this.hintCase_ = 0;
                this.hint_ = null;
            }
        }

        public static Hints parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return (Hints) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static Hints parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (Hints) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static Hints parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return (Hints) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static Hints parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (Hints) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static Hints parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return (Hints) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static Hints parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (Hints) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static Hints parseFrom(InputStream input) throws InvalidProtocolBufferException {
            return (Hints) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static Hints parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (Hints) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Hints parseDelimitedFrom(InputStream input) throws InvalidProtocolBufferException {
            return (Hints) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static Hints parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (Hints) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Hints parseFrom(CodedInputStream input) throws InvalidProtocolBufferException {
            return (Hints) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static Hints parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (Hints) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }

        public static Builder newBuilder(Hints prototype) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static final class Builder extends GeneratedMessageLite.Builder<Hints, Builder> implements HintsOrBuilder {
            private Builder() {
                super(Hints.DEFAULT_INSTANCE);
            }

            @Override // yandex.cloud.api.ai.tts.v3.Tts.HintsOrBuilder
            public HintCase getHintCase() {
                return ((Hints) this.instance).getHintCase();
            }

            public Builder clearHint() {
                copyOnWrite();
                ((Hints) this.instance).clearHint();
                return this;
            }

            @Override // yandex.cloud.api.ai.tts.v3.Tts.HintsOrBuilder
            public boolean hasVoice() {
                return ((Hints) this.instance).hasVoice();
            }

            @Override // yandex.cloud.api.ai.tts.v3.Tts.HintsOrBuilder
            public String getVoice() {
                return ((Hints) this.instance).getVoice();
            }

            @Override // yandex.cloud.api.ai.tts.v3.Tts.HintsOrBuilder
            public ByteString getVoiceBytes() {
                return ((Hints) this.instance).getVoiceBytes();
            }

            public Builder setVoice(String value) {
                copyOnWrite();
                ((Hints) this.instance).setVoice(value);
                return this;
            }

            public Builder clearVoice() {
                copyOnWrite();
                ((Hints) this.instance).clearVoice();
                return this;
            }

            public Builder setVoiceBytes(ByteString value) {
                copyOnWrite();
                ((Hints) this.instance).setVoiceBytes(value);
                return this;
            }

            @Override // yandex.cloud.api.ai.tts.v3.Tts.HintsOrBuilder
            public boolean hasAudioTemplate() {
                return ((Hints) this.instance).hasAudioTemplate();
            }

            @Override // yandex.cloud.api.ai.tts.v3.Tts.HintsOrBuilder
            public AudioTemplate getAudioTemplate() {
                return ((Hints) this.instance).getAudioTemplate();
            }

            public Builder setAudioTemplate(AudioTemplate value) {
                copyOnWrite();
                ((Hints) this.instance).setAudioTemplate(value);
                return this;
            }

            public Builder setAudioTemplate(AudioTemplate.Builder builderForValue) {
                copyOnWrite();
                ((Hints) this.instance).setAudioTemplate(builderForValue.build());
                return this;
            }

            public Builder mergeAudioTemplate(AudioTemplate value) {
                copyOnWrite();
                ((Hints) this.instance).mergeAudioTemplate(value);
                return this;
            }

            public Builder clearAudioTemplate() {
                copyOnWrite();
                ((Hints) this.instance).clearAudioTemplate();
                return this;
            }

            @Override // yandex.cloud.api.ai.tts.v3.Tts.HintsOrBuilder
            public boolean hasSpeed() {
                return ((Hints) this.instance).hasSpeed();
            }

            @Override // yandex.cloud.api.ai.tts.v3.Tts.HintsOrBuilder
            public double getSpeed() {
                return ((Hints) this.instance).getSpeed();
            }

            public Builder setSpeed(double value) {
                copyOnWrite();
                ((Hints) this.instance).setSpeed(value);
                return this;
            }

            public Builder clearSpeed() {
                copyOnWrite();
                ((Hints) this.instance).clearSpeed();
                return this;
            }

            @Override // yandex.cloud.api.ai.tts.v3.Tts.HintsOrBuilder
            public boolean hasVolume() {
                return ((Hints) this.instance).hasVolume();
            }

            @Override // yandex.cloud.api.ai.tts.v3.Tts.HintsOrBuilder
            public double getVolume() {
                return ((Hints) this.instance).getVolume();
            }

            public Builder setVolume(double value) {
                copyOnWrite();
                ((Hints) this.instance).setVolume(value);
                return this;
            }

            public Builder clearVolume() {
                copyOnWrite();
                ((Hints) this.instance).clearVolume();
                return this;
            }
        }

        @Override // com.google.protobuf.GeneratedMessageLite
        public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new Hints();
                case NEW_BUILDER:
                    return new Builder();
                case BUILD_MESSAGE_INFO:
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0004\u0001\u0000\u0001\u0004\u0004\u0000\u0000\u0000\u0001\u023b\u0000\u0002<\u0000\u00033\u0000\u00043\u0000", new Object[]{"hint_", "hintCase_", AudioTemplate.class});
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<Hints> parser = PARSER;
                    if (parser == null) {
                        synchronized (Hints.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return (byte) 1;
                case SET_MEMOIZED_IS_INITIALIZED:
                    return null;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        static {
            GeneratedMessageLite.registerDefaultInstance(Hints.class, DEFAULT_INSTANCE);
        }

        public static Hints getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<Hints> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    public static final class TextTemplate extends GeneratedMessageLite<TextTemplate, TextTemplate.Builder> implements TextTemplateOrBuilder {
        private static final TextTemplate DEFAULT_INSTANCE = new TextTemplate();
        private static volatile Parser<TextTemplate> PARSER = null;
        public static final int TEXT_TEMPLATE_FIELD_NUMBER = 1;
        public static final int VARIABLES_FIELD_NUMBER = 2;
        private String textTemplate_ = "";
        private Internal.ProtobufList<TextVariable> variables_ = emptyProtobufList();

        private TextTemplate() {
        }

        public String getTextTemplate() {
            return this.textTemplate_;
        }

        public ByteString getTextTemplateBytes() {
            return ByteString.copyFromUtf8(this.textTemplate_);
        }

        private void setTextTemplate(String value) {
            Objects.requireNonNull(value);
            this.textTemplate_ = value;
        }

        private void clearTextTemplate() {
            this.textTemplate_ = getDefaultInstance().getTextTemplate();
        }

        private void setTextTemplateBytes(ByteString value) {
            AbstractMessageLite.checkByteStringIsUtf8(value);
            this.textTemplate_ = value.toStringUtf8();
        }

        public List<TextVariable> getVariablesList() {
            return this.variables_;
        }

        public List<? extends TextVariableOrBuilder> getVariablesOrBuilderList() {
            return this.variables_;
        }

        public int getVariablesCount() {
            return this.variables_.size();
        }

        public TextVariable getVariables(int index) {
            return (TextVariable) this.variables_.get(index);
        }

        public TextVariableOrBuilder getVariablesOrBuilder(int index) {
            return (TextVariableOrBuilder) this.variables_.get(index);
        }

        private void ensureVariablesIsMutable() {
            Internal.ProtobufList<TextVariable> tmp = this.variables_;
            if (!tmp.isModifiable()) {
                this.variables_ = GeneratedMessageLite.mutableCopy(tmp);
            }
        }

        private void setVariables(int index, TextVariable value) {
            Objects.requireNonNull(value);
            ensureVariablesIsMutable();
            this.variables_.set(index, value);
        }

        private void addVariables(TextVariable value) {
            Objects.requireNonNull(value);
            ensureVariablesIsMutable();
            this.variables_.add(value);
        }

        private void addVariables(int index, TextVariable value) {
            Objects.requireNonNull(value);
            ensureVariablesIsMutable();
            this.variables_.add(index, value);
        }

        private void addAllVariables(Iterable<? extends TextVariable> values) {
            ensureVariablesIsMutable();
            AbstractMessageLite.addAll((Iterable) values, (List) this.variables_);
        }

        private void clearVariables() {
            this.variables_ = emptyProtobufList();
        }

        private void removeVariables(int index) {
            ensureVariablesIsMutable();
            this.variables_.remove(index);
        }

        public static TextTemplate parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return (TextTemplate) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static TextTemplate parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (TextTemplate) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static TextTemplate parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return (TextTemplate) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static TextTemplate parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (TextTemplate) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static TextTemplate parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return (TextTemplate) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static TextTemplate parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (TextTemplate) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static TextTemplate parseFrom(InputStream input) throws InvalidProtocolBufferException {
            return (TextTemplate) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static TextTemplate parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (TextTemplate) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static TextTemplate parseDelimitedFrom(InputStream input) throws InvalidProtocolBufferException {
            return (TextTemplate) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static TextTemplate parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (TextTemplate) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static TextTemplate parseFrom(CodedInputStream input) throws InvalidProtocolBufferException {
            return (TextTemplate) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static TextTemplate parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (TextTemplate) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }

        public static Builder newBuilder(TextTemplate prototype) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static final class Builder extends GeneratedMessageLite.Builder<TextTemplate, Builder> implements TextTemplateOrBuilder {
            private Builder() {
                super(TextTemplate.DEFAULT_INSTANCE);
            }

            @Override // yandex.cloud.api.ai.tts.v3.Tts.TextTemplateOrBuilder
            public String getTextTemplate() {
                return ((TextTemplate) this.instance).getTextTemplate();
            }

            @Override // yandex.cloud.api.ai.tts.v3.Tts.TextTemplateOrBuilder
            public ByteString getTextTemplateBytes() {
                return ((TextTemplate) this.instance).getTextTemplateBytes();
            }

            public Builder setTextTemplate(String value) {
                copyOnWrite();
                ((TextTemplate) this.instance).setTextTemplate(value);
                return this;
            }

            public Builder clearTextTemplate() {
                copyOnWrite();
                ((TextTemplate) this.instance).clearTextTemplate();
                return this;
            }

            public Builder setTextTemplateBytes(ByteString value) {
                copyOnWrite();
                ((TextTemplate) this.instance).setTextTemplateBytes(value);
                return this;
            }

            @Override // yandex.cloud.api.ai.tts.v3.Tts.TextTemplateOrBuilder
            public List<TextVariable> getVariablesList() {
                return Collections.unmodifiableList(((TextTemplate) this.instance).getVariablesList());
            }

            @Override // yandex.cloud.api.ai.tts.v3.Tts.TextTemplateOrBuilder
            public int getVariablesCount() {
                return ((TextTemplate) this.instance).getVariablesCount();
            }

            @Override // yandex.cloud.api.ai.tts.v3.Tts.TextTemplateOrBuilder
            public TextVariable getVariables(int index) {
                return ((TextTemplate) this.instance).getVariables(index);
            }

            public Builder setVariables(int index, TextVariable value) {
                copyOnWrite();
                ((TextTemplate) this.instance).setVariables(index, value);
                return this;
            }

            public Builder setVariables(int index, TextVariable.Builder builderForValue) {
                copyOnWrite();
                ((TextTemplate) this.instance).setVariables(index, builderForValue.build());
                return this;
            }

            public Builder addVariables(TextVariable value) {
                copyOnWrite();
                ((TextTemplate) this.instance).addVariables(value);
                return this;
            }

            public Builder addVariables(int index, TextVariable value) {
                copyOnWrite();
                ((TextTemplate) this.instance).addVariables(index, value);
                return this;
            }

            public Builder addVariables(TextVariable.Builder builderForValue) {
                copyOnWrite();
                ((TextTemplate) this.instance).addVariables(builderForValue.build());
                return this;
            }

            public Builder addVariables(int index, TextVariable.Builder builderForValue) {
                copyOnWrite();
                ((TextTemplate) this.instance).addVariables(index, builderForValue.build());
                return this;
            }

            public Builder addAllVariables(Iterable<? extends TextVariable> values) {
                copyOnWrite();
                ((TextTemplate) this.instance).addAllVariables(values);
                return this;
            }

            public Builder clearVariables() {
                copyOnWrite();
                ((TextTemplate) this.instance).clearVariables();
                return this;
            }

            public Builder removeVariables(int index) {
                copyOnWrite();
                ((TextTemplate) this.instance).removeVariables(index);
                return this;
            }
        }

        @Override // com.google.protobuf.GeneratedMessageLite
        public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new TextTemplate();
                case NEW_BUILDER:
                    return new Builder();
                case BUILD_MESSAGE_INFO:
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0001\u0000\u0001\u0208\u0002\u001b", new Object[]{"textTemplate_", "variables_", TextVariable.class});
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<TextTemplate> parser = PARSER;
                    if (parser == null) {
                        synchronized (TextTemplate.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return (byte) 1;
                case SET_MEMOIZED_IS_INITIALIZED:
                    return null;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        static {
            GeneratedMessageLite.registerDefaultInstance(TextTemplate.class, DEFAULT_INSTANCE);
        }

        public static TextTemplate getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<TextTemplate> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    public static final class TextVariable extends GeneratedMessageLite<TextVariable, TextVariable.Builder> implements TextVariableOrBuilder {
        private static final TextVariable DEFAULT_INSTANCE = new TextVariable();
        private static volatile Parser<TextVariable> PARSER = null;
        public static final int VARIABLE_NAME_FIELD_NUMBER = 1;
        public static final int VARIABLE_VALUE_FIELD_NUMBER = 2;
        private String variableName_ = "";
        private String variableValue_ = "";

        private TextVariable() {
        }

        public String getVariableName() {
            return this.variableName_;
        }

        public ByteString getVariableNameBytes() {
            return ByteString.copyFromUtf8(this.variableName_);
        }

        private void setVariableName(String value) {
            Objects.requireNonNull(value);
            this.variableName_ = value;
        }

        private void clearVariableName() {
            this.variableName_ = getDefaultInstance().getVariableName();
        }

        private void setVariableNameBytes(ByteString value) {
            AbstractMessageLite.checkByteStringIsUtf8(value);
            this.variableName_ = value.toStringUtf8();
        }

        public String getVariableValue() {
            return this.variableValue_;
        }

        public ByteString getVariableValueBytes() {
            return ByteString.copyFromUtf8(this.variableValue_);
        }

        private void setVariableValue(String value) {
            Objects.requireNonNull(value);
            this.variableValue_ = value;
        }

        private void clearVariableValue() {
            this.variableValue_ = getDefaultInstance().getVariableValue();
        }

        private void setVariableValueBytes(ByteString value) {
            AbstractMessageLite.checkByteStringIsUtf8(value);
            this.variableValue_ = value.toStringUtf8();
        }

        public static TextVariable parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return (TextVariable) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static TextVariable parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (TextVariable) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static TextVariable parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return (TextVariable) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static TextVariable parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (TextVariable) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static TextVariable parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return (TextVariable) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static TextVariable parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (TextVariable) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static TextVariable parseFrom(InputStream input) throws InvalidProtocolBufferException {
            return (TextVariable) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static TextVariable parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (TextVariable) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static TextVariable parseDelimitedFrom(InputStream input) throws InvalidProtocolBufferException {
            return (TextVariable) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static TextVariable parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (TextVariable) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static TextVariable parseFrom(CodedInputStream input) throws InvalidProtocolBufferException {
            return (TextVariable) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static TextVariable parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (TextVariable) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }

        public static Builder newBuilder(TextVariable prototype) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static final class Builder extends GeneratedMessageLite.Builder<TextVariable, Builder> implements TextVariableOrBuilder {
            private Builder() {
                super(TextVariable.DEFAULT_INSTANCE);
            }

            @Override // yandex.cloud.api.ai.tts.v3.Tts.TextVariableOrBuilder
            public String getVariableName() {
                return ((TextVariable) this.instance).getVariableName();
            }

            @Override // yandex.cloud.api.ai.tts.v3.Tts.TextVariableOrBuilder
            public ByteString getVariableNameBytes() {
                return ((TextVariable) this.instance).getVariableNameBytes();
            }

            public Builder setVariableName(String value) {
                copyOnWrite();
                ((TextVariable) this.instance).setVariableName(value);
                return this;
            }

            public Builder clearVariableName() {
                copyOnWrite();
                ((TextVariable) this.instance).clearVariableName();
                return this;
            }

            public Builder setVariableNameBytes(ByteString value) {
                copyOnWrite();
                ((TextVariable) this.instance).setVariableNameBytes(value);
                return this;
            }

            @Override // yandex.cloud.api.ai.tts.v3.Tts.TextVariableOrBuilder
            public String getVariableValue() {
                return ((TextVariable) this.instance).getVariableValue();
            }

            @Override // yandex.cloud.api.ai.tts.v3.Tts.TextVariableOrBuilder
            public ByteString getVariableValueBytes() {
                return ((TextVariable) this.instance).getVariableValueBytes();
            }

            public Builder setVariableValue(String value) {
                copyOnWrite();
                ((TextVariable) this.instance).setVariableValue(value);
                return this;
            }

            public Builder clearVariableValue() {
                copyOnWrite();
                ((TextVariable) this.instance).clearVariableValue();
                return this;
            }

            public Builder setVariableValueBytes(ByteString value) {
                copyOnWrite();
                ((TextVariable) this.instance).setVariableValueBytes(value);
                return this;
            }
        }

        @Override // com.google.protobuf.GeneratedMessageLite
        public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new TextVariable();
                case NEW_BUILDER:
                    return new Builder();
                case BUILD_MESSAGE_INFO:
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u0208\u0002\u0208", new Object[]{"variableName_", "variableValue_"});
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<TextVariable> parser = PARSER;
                    if (parser == null) {
                        synchronized (TextVariable.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return (byte) 1;
                case SET_MEMOIZED_IS_INITIALIZED:
                    return null;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        static {
            GeneratedMessageLite.registerDefaultInstance(TextVariable.class, DEFAULT_INSTANCE);
        }

        public static TextVariable getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<TextVariable> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    public static final class AudioTemplate extends GeneratedMessageLite<AudioTemplate, AudioTemplate.Builder> implements AudioTemplateOrBuilder {
        public static final int AUDIO_FIELD_NUMBER = 1;
        private static final AudioTemplate DEFAULT_INSTANCE = new AudioTemplate();
        private static volatile Parser<AudioTemplate> PARSER = null;
        public static final int TEXT_TEMPLATE_FIELD_NUMBER = 2;
        public static final int VARIABLES_FIELD_NUMBER = 3;
        private AudioContent audio_;
        private TextTemplate textTemplate_;
        private Internal.ProtobufList<AudioVariable> variables_ = emptyProtobufList();

        private AudioTemplate() {
        }

        public boolean hasAudio() {
            return this.audio_ != null;
        }

        public AudioContent getAudio() {
            AudioContent audioContent = this.audio_;
            return audioContent == null ? AudioContent.getDefaultInstance() : audioContent;
        }

        private void setAudio(AudioContent value) {
            Objects.requireNonNull(value);
            this.audio_ = value;
        }

        private void mergeAudio(AudioContent value) {
            Objects.requireNonNull(value);
            AudioContent audioContent = this.audio_;
            if (audioContent == null || audioContent == AudioContent.getDefaultInstance()) {
                this.audio_ = value;
            } else {
                this.audio_ = ((AudioContent.Builder) AudioContent.newBuilder(this.audio_).mergeFrom(value)).buildPartial();
            }
        }

        private void clearAudio() {
            this.audio_ = null;
        }

        public boolean hasTextTemplate() {
            return this.textTemplate_ != null;
        }

        public TextTemplate getTextTemplate() {
            TextTemplate textTemplate2 = this.textTemplate_;
            return textTemplate2 == null ? TextTemplate.getDefaultInstance() : textTemplate2;
        }

        private void setTextTemplate(TextTemplate value) {
            Objects.requireNonNull(value);
            this.textTemplate_ = value;
        }

        private void mergeTextTemplate(TextTemplate value) {
            Objects.requireNonNull(value);
            TextTemplate textTemplate2 = this.textTemplate_;
            if (textTemplate2 == null || textTemplate2 == TextTemplate.getDefaultInstance()) {
                this.textTemplate_ = value;
            } else {
                this.textTemplate_ = ((TextTemplate.Builder) TextTemplate.newBuilder(this.textTemplate_).mergeFrom(value)).buildPartial();
            }
        }

        private void clearTextTemplate() {
            this.textTemplate_ = null;
        }

        public List<AudioVariable> getVariablesList() {
            return this.variables_;
        }

        public List<? extends AudioVariableOrBuilder> getVariablesOrBuilderList() {
            return this.variables_;
        }

        public int getVariablesCount() {
            return this.variables_.size();
        }

        public AudioVariable getVariables(int index) {
            return (AudioVariable) this.variables_.get(index);
        }

        public AudioVariableOrBuilder getVariablesOrBuilder(int index) {
            return (AudioVariableOrBuilder) this.variables_.get(index);
        }

        private void ensureVariablesIsMutable() {
            Internal.ProtobufList<AudioVariable> tmp = this.variables_;
            if (!tmp.isModifiable()) {
                this.variables_ = GeneratedMessageLite.mutableCopy(tmp);
            }
        }

        private void setVariables(int index, AudioVariable value) {
            Objects.requireNonNull(value);
            ensureVariablesIsMutable();
            this.variables_.set(index, value);
        }

        private void addVariables(AudioVariable value) {
            Objects.requireNonNull(value);
            ensureVariablesIsMutable();
            this.variables_.add(value);
        }

        private void addVariables(int index, AudioVariable value) {
            Objects.requireNonNull(value);
            ensureVariablesIsMutable();
            this.variables_.add(index, value);
        }

        private void addAllVariables(Iterable<? extends AudioVariable> values) {
            ensureVariablesIsMutable();
            AbstractMessageLite.addAll((Iterable) values, (List) this.variables_);
        }

        private void clearVariables() {
            this.variables_ = emptyProtobufList();
        }

        private void removeVariables(int index) {
            ensureVariablesIsMutable();
            this.variables_.remove(index);
        }

        public static AudioTemplate parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return (AudioTemplate) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static AudioTemplate parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (AudioTemplate) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static AudioTemplate parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return (AudioTemplate) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static AudioTemplate parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (AudioTemplate) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static AudioTemplate parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return (AudioTemplate) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static AudioTemplate parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (AudioTemplate) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static AudioTemplate parseFrom(InputStream input) throws InvalidProtocolBufferException {
            return (AudioTemplate) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static AudioTemplate parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (AudioTemplate) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static AudioTemplate parseDelimitedFrom(InputStream input) throws InvalidProtocolBufferException {
            return (AudioTemplate) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static AudioTemplate parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (AudioTemplate) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static AudioTemplate parseFrom(CodedInputStream input) throws InvalidProtocolBufferException {
            return (AudioTemplate) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static AudioTemplate parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (AudioTemplate) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }

        public static Builder newBuilder(AudioTemplate prototype) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static final class Builder extends GeneratedMessageLite.Builder<AudioTemplate, Builder> implements AudioTemplateOrBuilder {
            private Builder() {
                super(AudioTemplate.DEFAULT_INSTANCE);
            }

            @Override // yandex.cloud.api.ai.tts.v3.Tts.AudioTemplateOrBuilder
            public boolean hasAudio() {
                return ((AudioTemplate) this.instance).hasAudio();
            }

            @Override // yandex.cloud.api.ai.tts.v3.Tts.AudioTemplateOrBuilder
            public AudioContent getAudio() {
                return ((AudioTemplate) this.instance).getAudio();
            }

            public Builder setAudio(AudioContent value) {
                copyOnWrite();
                ((AudioTemplate) this.instance).setAudio(value);
                return this;
            }

            public Builder setAudio(AudioContent.Builder builderForValue) {
                copyOnWrite();
                ((AudioTemplate) this.instance).setAudio(builderForValue.build());
                return this;
            }

            public Builder mergeAudio(AudioContent value) {
                copyOnWrite();
                ((AudioTemplate) this.instance).mergeAudio(value);
                return this;
            }

            public Builder clearAudio() {
                copyOnWrite();
                ((AudioTemplate) this.instance).clearAudio();
                return this;
            }

            @Override // yandex.cloud.api.ai.tts.v3.Tts.AudioTemplateOrBuilder
            public boolean hasTextTemplate() {
                return ((AudioTemplate) this.instance).hasTextTemplate();
            }

            @Override // yandex.cloud.api.ai.tts.v3.Tts.AudioTemplateOrBuilder
            public TextTemplate getTextTemplate() {
                return ((AudioTemplate) this.instance).getTextTemplate();
            }

            public Builder setTextTemplate(TextTemplate value) {
                copyOnWrite();
                ((AudioTemplate) this.instance).setTextTemplate(value);
                return this;
            }

            public Builder setTextTemplate(TextTemplate.Builder builderForValue) {
                copyOnWrite();
                ((AudioTemplate) this.instance).setTextTemplate(builderForValue.build());
                return this;
            }

            public Builder mergeTextTemplate(TextTemplate value) {
                copyOnWrite();
                ((AudioTemplate) this.instance).mergeTextTemplate(value);
                return this;
            }

            public Builder clearTextTemplate() {
                copyOnWrite();
                ((AudioTemplate) this.instance).clearTextTemplate();
                return this;
            }

            @Override // yandex.cloud.api.ai.tts.v3.Tts.AudioTemplateOrBuilder
            public List<AudioVariable> getVariablesList() {
                return Collections.unmodifiableList(((AudioTemplate) this.instance).getVariablesList());
            }

            @Override // yandex.cloud.api.ai.tts.v3.Tts.AudioTemplateOrBuilder
            public int getVariablesCount() {
                return ((AudioTemplate) this.instance).getVariablesCount();
            }

            @Override // yandex.cloud.api.ai.tts.v3.Tts.AudioTemplateOrBuilder
            public AudioVariable getVariables(int index) {
                return ((AudioTemplate) this.instance).getVariables(index);
            }

            public Builder setVariables(int index, AudioVariable value) {
                copyOnWrite();
                ((AudioTemplate) this.instance).setVariables(index, value);
                return this;
            }

            public Builder setVariables(int index, AudioVariable.Builder builderForValue) {
                copyOnWrite();
                ((AudioTemplate) this.instance).setVariables(index, builderForValue.build());
                return this;
            }

            public Builder addVariables(AudioVariable value) {
                copyOnWrite();
                ((AudioTemplate) this.instance).addVariables(value);
                return this;
            }

            public Builder addVariables(int index, AudioVariable value) {
                copyOnWrite();
                ((AudioTemplate) this.instance).addVariables(index, value);
                return this;
            }

            public Builder addVariables(AudioVariable.Builder builderForValue) {
                copyOnWrite();
                ((AudioTemplate) this.instance).addVariables(builderForValue.build());
                return this;
            }

            public Builder addVariables(int index, AudioVariable.Builder builderForValue) {
                copyOnWrite();
                ((AudioTemplate) this.instance).addVariables(index, builderForValue.build());
                return this;
            }

            public Builder addAllVariables(Iterable<? extends AudioVariable> values) {
                copyOnWrite();
                ((AudioTemplate) this.instance).addAllVariables(values);
                return this;
            }

            public Builder clearVariables() {
                copyOnWrite();
                ((AudioTemplate) this.instance).clearVariables();
                return this;
            }

            public Builder removeVariables(int index) {
                copyOnWrite();
                ((AudioTemplate) this.instance).removeVariables(index);
                return this;
            }
        }

        @Override // com.google.protobuf.GeneratedMessageLite
        public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new AudioTemplate();
                case NEW_BUILDER:
                    return new Builder();
                case BUILD_MESSAGE_INFO:
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0001\u0000\u0001\t\u0002\t\u0003\u001b", new Object[]{"audio_", "textTemplate_", "variables_", AudioVariable.class});
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<AudioTemplate> parser = PARSER;
                    if (parser == null) {
                        synchronized (AudioTemplate.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return (byte) 1;
                case SET_MEMOIZED_IS_INITIALIZED:
                    return null;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        static {
            GeneratedMessageLite.registerDefaultInstance(AudioTemplate.class, DEFAULT_INSTANCE);
        }

        public static AudioTemplate getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<AudioTemplate> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    public static final class UtteranceSynthesisResponse extends GeneratedMessageLite<UtteranceSynthesisResponse, UtteranceSynthesisResponse.Builder> implements UtteranceSynthesisResponseOrBuilder {
        public static final int AUDIO_CHUNK_FIELD_NUMBER = 1;
        private static final UtteranceSynthesisResponse DEFAULT_INSTANCE = new UtteranceSynthesisResponse();
        private static volatile Parser<UtteranceSynthesisResponse> PARSER;
        private AudioChunk audioChunk_;

        private UtteranceSynthesisResponse() {
        }

        public boolean hasAudioChunk() {
            return this.audioChunk_ != null;
        }

        public AudioChunk getAudioChunk() {
            AudioChunk audioChunk = this.audioChunk_;
            return audioChunk == null ? AudioChunk.getDefaultInstance() : audioChunk;
        }

        private void setAudioChunk(AudioChunk value) {
            Objects.requireNonNull(value);
            this.audioChunk_ = value;
        }

        private void mergeAudioChunk(AudioChunk value) {
            Objects.requireNonNull(value);
            AudioChunk audioChunk = this.audioChunk_;
            if (audioChunk == null || audioChunk == AudioChunk.getDefaultInstance()) {
                this.audioChunk_ = value;
            } else {
                this.audioChunk_ = ((AudioChunk.Builder) AudioChunk.newBuilder(this.audioChunk_).mergeFrom(value)).buildPartial();
            }
        }

        private void clearAudioChunk() {
            this.audioChunk_ = null;
        }

        public static UtteranceSynthesisResponse parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return (UtteranceSynthesisResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static UtteranceSynthesisResponse parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (UtteranceSynthesisResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static UtteranceSynthesisResponse parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return (UtteranceSynthesisResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static UtteranceSynthesisResponse parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (UtteranceSynthesisResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static UtteranceSynthesisResponse parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return (UtteranceSynthesisResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static UtteranceSynthesisResponse parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (UtteranceSynthesisResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static UtteranceSynthesisResponse parseFrom(InputStream input) throws InvalidProtocolBufferException {
            return (UtteranceSynthesisResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static UtteranceSynthesisResponse parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (UtteranceSynthesisResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static UtteranceSynthesisResponse parseDelimitedFrom(InputStream input) throws InvalidProtocolBufferException {
            return (UtteranceSynthesisResponse) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static UtteranceSynthesisResponse parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (UtteranceSynthesisResponse) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static UtteranceSynthesisResponse parseFrom(CodedInputStream input) throws InvalidProtocolBufferException {
            return (UtteranceSynthesisResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static UtteranceSynthesisResponse parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (UtteranceSynthesisResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }

        public static Builder newBuilder(UtteranceSynthesisResponse prototype) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static final class Builder extends GeneratedMessageLite.Builder<UtteranceSynthesisResponse, Builder> implements UtteranceSynthesisResponseOrBuilder {
            private Builder() {
                super(UtteranceSynthesisResponse.DEFAULT_INSTANCE);
            }

            @Override // yandex.cloud.api.ai.tts.v3.Tts.UtteranceSynthesisResponseOrBuilder
            public boolean hasAudioChunk() {
                return ((UtteranceSynthesisResponse) this.instance).hasAudioChunk();
            }

            @Override // yandex.cloud.api.ai.tts.v3.Tts.UtteranceSynthesisResponseOrBuilder
            public AudioChunk getAudioChunk() {
                return ((UtteranceSynthesisResponse) this.instance).getAudioChunk();
            }

            public Builder setAudioChunk(AudioChunk value) {
                copyOnWrite();
                ((UtteranceSynthesisResponse) this.instance).setAudioChunk(value);
                return this;
            }

            public Builder setAudioChunk(AudioChunk.Builder builderForValue) {
                copyOnWrite();
                ((UtteranceSynthesisResponse) this.instance).setAudioChunk(builderForValue.build());
                return this;
            }

            public Builder mergeAudioChunk(AudioChunk value) {
                copyOnWrite();
                ((UtteranceSynthesisResponse) this.instance).mergeAudioChunk(value);
                return this;
            }

            public Builder clearAudioChunk() {
                copyOnWrite();
                ((UtteranceSynthesisResponse) this.instance).clearAudioChunk();
                return this;
            }
        }

        @Override // com.google.protobuf.GeneratedMessageLite
        public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new UtteranceSynthesisResponse();
                case NEW_BUILDER:
                    return new Builder();
                case BUILD_MESSAGE_INFO:
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0000\u0000\u0001\t", new Object[]{"audioChunk_"});
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<UtteranceSynthesisResponse> parser = PARSER;
                    if (parser == null) {
                        synchronized (UtteranceSynthesisResponse.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return (byte) 1;
                case SET_MEMOIZED_IS_INITIALIZED:
                    return null;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        static {
            GeneratedMessageLite.registerDefaultInstance(UtteranceSynthesisResponse.class, DEFAULT_INSTANCE);
        }

        public static UtteranceSynthesisResponse getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<UtteranceSynthesisResponse> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    public static final class AudioVariable extends GeneratedMessageLite<AudioVariable, AudioVariable.Builder> implements AudioVariableOrBuilder {
        private static final AudioVariable DEFAULT_INSTANCE = new AudioVariable();
        private static volatile Parser<AudioVariable> PARSER = null;
        public static final int VARIABLE_LENGTH_MS_FIELD_NUMBER = 3;
        public static final int VARIABLE_NAME_FIELD_NUMBER = 1;
        public static final int VARIABLE_START_MS_FIELD_NUMBER = 2;
        private long variableLengthMs_;
        private String variableName_ = "";
        private long variableStartMs_;

        private AudioVariable() {
        }

        public String getVariableName() {
            return this.variableName_;
        }

        public ByteString getVariableNameBytes() {
            return ByteString.copyFromUtf8(this.variableName_);
        }

        private void setVariableName(String value) {
            Objects.requireNonNull(value);
            this.variableName_ = value;
        }

        private void clearVariableName() {
            this.variableName_ = getDefaultInstance().getVariableName();
        }

        private void setVariableNameBytes(ByteString value) {
            AbstractMessageLite.checkByteStringIsUtf8(value);
            this.variableName_ = value.toStringUtf8();
        }

        public long getVariableStartMs() {
            return this.variableStartMs_;
        }

        private void setVariableStartMs(long value) {
            this.variableStartMs_ = value;
        }

        private void clearVariableStartMs() {
            this.variableStartMs_ = 0;
        }

        public long getVariableLengthMs() {
            return this.variableLengthMs_;
        }

        private void setVariableLengthMs(long value) {
            this.variableLengthMs_ = value;
        }

        private void clearVariableLengthMs() {
            this.variableLengthMs_ = 0;
        }

        public static AudioVariable parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return (AudioVariable) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static AudioVariable parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (AudioVariable) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static AudioVariable parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return (AudioVariable) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static AudioVariable parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (AudioVariable) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static AudioVariable parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return (AudioVariable) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static AudioVariable parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (AudioVariable) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static AudioVariable parseFrom(InputStream input) throws InvalidProtocolBufferException {
            return (AudioVariable) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static AudioVariable parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (AudioVariable) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static AudioVariable parseDelimitedFrom(InputStream input) throws InvalidProtocolBufferException {
            return (AudioVariable) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static AudioVariable parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (AudioVariable) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static AudioVariable parseFrom(CodedInputStream input) throws InvalidProtocolBufferException {
            return (AudioVariable) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static AudioVariable parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (AudioVariable) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }

        public static Builder newBuilder(AudioVariable prototype) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static final class Builder extends GeneratedMessageLite.Builder<AudioVariable, Builder> implements AudioVariableOrBuilder {
            private Builder() {
                super(AudioVariable.DEFAULT_INSTANCE);
            }

            @Override // yandex.cloud.api.ai.tts.v3.Tts.AudioVariableOrBuilder
            public String getVariableName() {
                return ((AudioVariable) this.instance).getVariableName();
            }

            @Override // yandex.cloud.api.ai.tts.v3.Tts.AudioVariableOrBuilder
            public ByteString getVariableNameBytes() {
                return ((AudioVariable) this.instance).getVariableNameBytes();
            }

            public Builder setVariableName(String value) {
                copyOnWrite();
                ((AudioVariable) this.instance).setVariableName(value);
                return this;
            }

            public Builder clearVariableName() {
                copyOnWrite();
                ((AudioVariable) this.instance).clearVariableName();
                return this;
            }

            public Builder setVariableNameBytes(ByteString value) {
                copyOnWrite();
                ((AudioVariable) this.instance).setVariableNameBytes(value);
                return this;
            }

            @Override // yandex.cloud.api.ai.tts.v3.Tts.AudioVariableOrBuilder
            public long getVariableStartMs() {
                return ((AudioVariable) this.instance).getVariableStartMs();
            }

            public Builder setVariableStartMs(long value) {
                copyOnWrite();
                ((AudioVariable) this.instance).setVariableStartMs(value);
                return this;
            }

            public Builder clearVariableStartMs() {
                copyOnWrite();
                ((AudioVariable) this.instance).clearVariableStartMs();
                return this;
            }

            @Override // yandex.cloud.api.ai.tts.v3.Tts.AudioVariableOrBuilder
            public long getVariableLengthMs() {
                return ((AudioVariable) this.instance).getVariableLengthMs();
            }

            public Builder setVariableLengthMs(long value) {
                copyOnWrite();
                ((AudioVariable) this.instance).setVariableLengthMs(value);
                return this;
            }

            public Builder clearVariableLengthMs() {
                copyOnWrite();
                ((AudioVariable) this.instance).clearVariableLengthMs();
                return this;
            }
        }

        @Override // com.google.protobuf.GeneratedMessageLite
        public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new AudioVariable();
                case NEW_BUILDER:
                    return new Builder();
                case BUILD_MESSAGE_INFO:
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0000\u0000\u0001\u0208\u0002\u0002\u0003\u0002", new Object[]{"variableName_", "variableStartMs_", "variableLengthMs_"});
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<AudioVariable> parser = PARSER;
                    if (parser == null) {
                        synchronized (AudioVariable.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return (byte) 1;
                case SET_MEMOIZED_IS_INITIALIZED:
                    return null;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        static {
            GeneratedMessageLite.registerDefaultInstance(AudioVariable.class, DEFAULT_INSTANCE);
        }

        public static AudioVariable getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<AudioVariable> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    public static final class AudioChunk extends GeneratedMessageLite<AudioChunk, AudioChunk.Builder> implements AudioChunkOrBuilder {
        public static final int DATA_FIELD_NUMBER = 1;
        private static final AudioChunk DEFAULT_INSTANCE = new AudioChunk();
        private static volatile Parser<AudioChunk> PARSER;
        private ByteString data_ = ByteString.EMPTY;

        private AudioChunk() {
        }

        public ByteString getData() {
            return this.data_;
        }

        private void setData(ByteString value) {
            Objects.requireNonNull(value);
            this.data_ = value;
        }

        private void clearData() {
            this.data_ = getDefaultInstance().getData();
        }

        public static AudioChunk parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return (AudioChunk) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static AudioChunk parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (AudioChunk) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static AudioChunk parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return (AudioChunk) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static AudioChunk parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (AudioChunk) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static AudioChunk parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return (AudioChunk) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static AudioChunk parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (AudioChunk) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static AudioChunk parseFrom(InputStream input) throws InvalidProtocolBufferException {
            return (AudioChunk) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static AudioChunk parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (AudioChunk) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static AudioChunk parseDelimitedFrom(InputStream input) throws InvalidProtocolBufferException {
            return (AudioChunk) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static AudioChunk parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (AudioChunk) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static AudioChunk parseFrom(CodedInputStream input) throws InvalidProtocolBufferException {
            return (AudioChunk) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static AudioChunk parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (AudioChunk) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }

        public static Builder newBuilder(AudioChunk prototype) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static final class Builder extends GeneratedMessageLite.Builder<AudioChunk, Builder> implements AudioChunkOrBuilder {
            private Builder() {
                super(AudioChunk.DEFAULT_INSTANCE);
            }

            @Override // yandex.cloud.api.ai.tts.v3.Tts.AudioChunkOrBuilder
            public ByteString getData() {
                return ((AudioChunk) this.instance).getData();
            }

            public Builder setData(ByteString value) {
                copyOnWrite();
                ((AudioChunk) this.instance).setData(value);
                return this;
            }

            public Builder clearData() {
                copyOnWrite();
                ((AudioChunk) this.instance).clearData();
                return this;
            }
        }

        @Override // com.google.protobuf.GeneratedMessageLite
        public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new AudioChunk();
                case NEW_BUILDER:
                    return new Builder();
                case BUILD_MESSAGE_INFO:
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0000\u0000\u0001\n", new Object[]{"data_"});
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<AudioChunk> parser = PARSER;
                    if (parser == null) {
                        synchronized (AudioChunk.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return (byte) 1;
                case SET_MEMOIZED_IS_INITIALIZED:
                    return null;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        static {
            GeneratedMessageLite.registerDefaultInstance(AudioChunk.class, DEFAULT_INSTANCE);
        }

        public static AudioChunk getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<AudioChunk> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    public static final class AudioContent extends GeneratedMessageLite<AudioContent, AudioContent.Builder> implements AudioContentOrBuilder {
        public static final int AUDIO_SPEC_FIELD_NUMBER = 2;
        private static volatile Parser<AudioContent> PARSER = null;
        public static final int CONTENT_FIELD_NUMBER = 1;
        private static final AudioContent DEFAULT_INSTANCE = new AudioContent();
        private AudioFormatOptions audioSpec_;
        private Object audioSource_;
        private int audioSourceCase_ = 0;

        private AudioContent() {
        }

        public enum AudioSourceCase {
            CONTENT(1),
            AUDIOSOURCE_NOT_SET(0);
            
            private final int value;

            private AudioSourceCase(int value2) {
                this.value = value2;
            }

            @Deprecated
            public static AudioSourceCase valueOf(int value2) {
                return forNumber(value2);
            }

            public static AudioSourceCase forNumber(int value2) {
                if (value2 == 0) {
                    return AUDIOSOURCE_NOT_SET;
                }
                if (value2 != 1) {
                    return null;
                }
                return CONTENT;
            }

            public int getNumber() {
                return this.value;
            }
        }

        public AudioSourceCase getAudioSourceCase() {
            return AudioSourceCase.forNumber(this.audioSourceCase_);
        }

        private void clearAudioSource() {
            this.audioSourceCase_ = 0;
            this.audioSource_ = null;
        }

        public boolean hasContent() {
            return this.audioSourceCase_ == 1;
        }

        public ByteString getContent() {
            if (this.audioSourceCase_ == 1) {
                return (ByteString) this.audioSource_;
            }
            return ByteString.EMPTY;
        }

        private void setContent(ByteString value) {
            Objects.requireNonNull(value);
            this.audioSourceCase_ = 1;
            this.audioSource_ = value;
        }

        private void clearContent() {
            if (this.audioSourceCase_ == 1) {
                this.audioSourceCase_ = 0;
                this.audioSource_ = null;
            }
        }

        public boolean hasAudioSpec() {
            return this.audioSpec_ != null;
        }

        public AudioFormatOptions getAudioSpec() {
            AudioFormatOptions audioFormatOptions = this.audioSpec_;
            return audioFormatOptions == null ? AudioFormatOptions.getDefaultInstance() : audioFormatOptions;
        }

        private void setAudioSpec(AudioFormatOptions value) {
            Objects.requireNonNull(value);
            this.audioSpec_ = value;
        }

        private void mergeAudioSpec(AudioFormatOptions value) {
            Objects.requireNonNull(value);
            AudioFormatOptions audioFormatOptions = this.audioSpec_;
            if (audioFormatOptions == null || audioFormatOptions == AudioFormatOptions.getDefaultInstance()) {
                this.audioSpec_ = value;
            } else {
                this.audioSpec_ = ((AudioFormatOptions.Builder) AudioFormatOptions.newBuilder(this.audioSpec_).mergeFrom(value)).buildPartial();
            }
        }

        private void clearAudioSpec() {
            this.audioSpec_ = null;
        }

        public static AudioContent parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return (AudioContent) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static AudioContent parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (AudioContent) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static AudioContent parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return (AudioContent) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static AudioContent parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (AudioContent) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static AudioContent parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return (AudioContent) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static AudioContent parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (AudioContent) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static AudioContent parseFrom(InputStream input) throws InvalidProtocolBufferException {
            return (AudioContent) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static AudioContent parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (AudioContent) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static AudioContent parseDelimitedFrom(InputStream input) throws InvalidProtocolBufferException {
            return (AudioContent) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static AudioContent parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (AudioContent) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static AudioContent parseFrom(CodedInputStream input) throws InvalidProtocolBufferException {
            return (AudioContent) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static AudioContent parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (AudioContent) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }

        public static Builder newBuilder(AudioContent prototype) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static final class Builder extends GeneratedMessageLite.Builder<AudioContent, Builder> implements AudioContentOrBuilder {
            private Builder() {
                super(AudioContent.DEFAULT_INSTANCE);
            }

            @Override // yandex.cloud.api.ai.tts.v3.Tts.AudioContentOrBuilder
            public AudioSourceCase getAudioSourceCase() {
                return ((AudioContent) this.instance).getAudioSourceCase();
            }

            public Builder clearAudioSource() {
                copyOnWrite();
                ((AudioContent) this.instance).clearAudioSource();
                return this;
            }

            @Override // yandex.cloud.api.ai.tts.v3.Tts.AudioContentOrBuilder
            public boolean hasContent() {
                return ((AudioContent) this.instance).hasContent();
            }

            @Override // yandex.cloud.api.ai.tts.v3.Tts.AudioContentOrBuilder
            public ByteString getContent() {
                return ((AudioContent) this.instance).getContent();
            }

            public Builder setContent(ByteString value) {
                copyOnWrite();
                ((AudioContent) this.instance).setContent(value);
                return this;
            }

            public Builder clearContent() {
                copyOnWrite();
                ((AudioContent) this.instance).clearContent();
                return this;
            }

            @Override // yandex.cloud.api.ai.tts.v3.Tts.AudioContentOrBuilder
            public boolean hasAudioSpec() {
                return ((AudioContent) this.instance).hasAudioSpec();
            }

            @Override // yandex.cloud.api.ai.tts.v3.Tts.AudioContentOrBuilder
            public AudioFormatOptions getAudioSpec() {
                return ((AudioContent) this.instance).getAudioSpec();
            }

            public Builder setAudioSpec(AudioFormatOptions value) {
                copyOnWrite();
                ((AudioContent) this.instance).setAudioSpec(value);
                return this;
            }

            public Builder setAudioSpec(AudioFormatOptions.Builder builderForValue) {
                copyOnWrite();
                ((AudioContent) this.instance).setAudioSpec(builderForValue.build());
                return this;
            }

            public Builder mergeAudioSpec(AudioFormatOptions value) {
                copyOnWrite();
                ((AudioContent) this.instance).mergeAudioSpec(value);
                return this;
            }

            public Builder clearAudioSpec() {
                copyOnWrite();
                ((AudioContent) this.instance).clearAudioSpec();
                return this;
            }
        }

        @Override // com.google.protobuf.GeneratedMessageLite
        public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new AudioContent();
                case NEW_BUILDER:
                    return new Builder();
                case BUILD_MESSAGE_INFO:
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0002\u0001\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001=\u0000\u0002\t", new Object[]{"audioSource_", "audioSourceCase_", "audioSpec_"});
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<AudioContent> parser = PARSER;
                    if (parser == null) {
                        synchronized (AudioContent.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return (byte) 1;
                case SET_MEMOIZED_IS_INITIALIZED:
                    return null;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        static {
            GeneratedMessageLite.registerDefaultInstance(AudioContent.class, DEFAULT_INSTANCE);
        }

        public static AudioContent getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<AudioContent> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    public static final class AudioFormatOptions extends GeneratedMessageLite<AudioFormatOptions, AudioFormatOptions.Builder> implements AudioFormatOptionsOrBuilder {
        public static final int CONTAINER_AUDIO_FIELD_NUMBER = 2;
        private static final AudioFormatOptions DEFAULT_INSTANCE = new AudioFormatOptions();
        private static volatile Parser<AudioFormatOptions> PARSER = null;
        public static final int RAW_AUDIO_FIELD_NUMBER = 1;
        private Object audioFormat_;
        private int audioFormatCase_ = 0;

        private AudioFormatOptions() {
        }

        public enum AudioFormatCase {
            RAW_AUDIO(1),
            CONTAINER_AUDIO(2),
            AUDIOFORMAT_NOT_SET(0);
            
            private final int value;

            private AudioFormatCase(int value2) {
                this.value = value2;
            }

            @Deprecated
            public static AudioFormatCase valueOf(int value2) {
                return forNumber(value2);
            }

            public static AudioFormatCase forNumber(int value2) {
                if (value2 == 0) {
                    return AUDIOFORMAT_NOT_SET;
                }
                if (value2 == 1) {
                    return RAW_AUDIO;
                }
                if (value2 != 2) {
                    return null;
                }
                return CONTAINER_AUDIO;
            }

            public int getNumber() {
                return this.value;
            }
        }

        public AudioFormatCase getAudioFormatCase() {
            return AudioFormatCase.forNumber(this.audioFormatCase_);
        }

        private void clearAudioFormat() {
            this.audioFormatCase_ = 0;
            this.audioFormat_ = null;
        }

        public boolean hasRawAudio() {
            return this.audioFormatCase_ == 1;
        }

        public RawAudio getRawAudio() {
            if (this.audioFormatCase_ == 1) {
                return (RawAudio) this.audioFormat_;
            }
            return RawAudio.getDefaultInstance();
        }

        private void setRawAudio(RawAudio value) {
            Objects.requireNonNull(value);
            this.audioFormat_ = value;
            this.audioFormatCase_ = 1;
        }

        private void mergeRawAudio(RawAudio value) {
            Objects.requireNonNull(value);
            if (this.audioFormatCase_ != 1 || this.audioFormat_ == RawAudio.getDefaultInstance()) {
                this.audioFormat_ = value;
            } else {
                this.audioFormat_ = ((RawAudio.Builder) RawAudio.newBuilder((RawAudio) this.audioFormat_).mergeFrom(value)).buildPartial();
            }
            this.audioFormatCase_ = 1;
        }

        private void clearRawAudio() {
            if (this.audioFormatCase_ == 1) {
                this.audioFormatCase_ = 0;
                this.audioFormat_ = null;
            }
        }

        public boolean hasContainerAudio() {
            return this.audioFormatCase_ == 2;
        }

        public ContainerAudio getContainerAudio() {
            if (this.audioFormatCase_ == 2) {
                return (ContainerAudio) this.audioFormat_;
            }
            return ContainerAudio.getDefaultInstance();
        }

        private void setContainerAudio(ContainerAudio value) {
            Objects.requireNonNull(value);
            this.audioFormat_ = value;
            this.audioFormatCase_ = 2;
        }

        private void mergeContainerAudio(ContainerAudio value) {
            Objects.requireNonNull(value);
            if (this.audioFormatCase_ != 2 || this.audioFormat_ == ContainerAudio.getDefaultInstance()) {
                this.audioFormat_ = value;
            } else {
                this.audioFormat_ = ((ContainerAudio.Builder) ContainerAudio.newBuilder((ContainerAudio) this.audioFormat_).mergeFrom(value)).buildPartial();
            }
            this.audioFormatCase_ = 2;
        }

        private void clearContainerAudio() {
            if (this.audioFormatCase_ == 2) {
                this.audioFormatCase_ = 0;
                this.audioFormat_ = null;
            }
        }

        public static AudioFormatOptions parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return (AudioFormatOptions) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static AudioFormatOptions parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (AudioFormatOptions) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static AudioFormatOptions parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return (AudioFormatOptions) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static AudioFormatOptions parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (AudioFormatOptions) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static AudioFormatOptions parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return (AudioFormatOptions) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static AudioFormatOptions parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (AudioFormatOptions) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static AudioFormatOptions parseFrom(InputStream input) throws InvalidProtocolBufferException {
            return (AudioFormatOptions) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static AudioFormatOptions parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (AudioFormatOptions) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static AudioFormatOptions parseDelimitedFrom(InputStream input) throws InvalidProtocolBufferException {
            return (AudioFormatOptions) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static AudioFormatOptions parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (AudioFormatOptions) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static AudioFormatOptions parseFrom(CodedInputStream input) throws InvalidProtocolBufferException {
            return (AudioFormatOptions) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static AudioFormatOptions parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (AudioFormatOptions) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }

        public static Builder newBuilder(AudioFormatOptions prototype) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static final class Builder extends GeneratedMessageLite.Builder<AudioFormatOptions, Builder> implements AudioFormatOptionsOrBuilder {
            private Builder() {
                super(AudioFormatOptions.DEFAULT_INSTANCE);
            }

            @Override // yandex.cloud.api.ai.tts.v3.Tts.AudioFormatOptionsOrBuilder
            public AudioFormatCase getAudioFormatCase() {
                return ((AudioFormatOptions) this.instance).getAudioFormatCase();
            }

            public Builder clearAudioFormat() {
                copyOnWrite();
                ((AudioFormatOptions) this.instance).clearAudioFormat();
                return this;
            }

            @Override // yandex.cloud.api.ai.tts.v3.Tts.AudioFormatOptionsOrBuilder
            public boolean hasRawAudio() {
                return ((AudioFormatOptions) this.instance).hasRawAudio();
            }

            @Override // yandex.cloud.api.ai.tts.v3.Tts.AudioFormatOptionsOrBuilder
            public RawAudio getRawAudio() {
                return ((AudioFormatOptions) this.instance).getRawAudio();
            }

            public Builder setRawAudio(RawAudio value) {
                copyOnWrite();
                ((AudioFormatOptions) this.instance).setRawAudio(value);
                return this;
            }

            public Builder setRawAudio(RawAudio.Builder builderForValue) {
                copyOnWrite();
                ((AudioFormatOptions) this.instance).setRawAudio(builderForValue.build());
                return this;
            }

            public Builder mergeRawAudio(RawAudio value) {
                copyOnWrite();
                ((AudioFormatOptions) this.instance).mergeRawAudio(value);
                return this;
            }

            public Builder clearRawAudio() {
                copyOnWrite();
                ((AudioFormatOptions) this.instance).clearRawAudio();
                return this;
            }

            @Override // yandex.cloud.api.ai.tts.v3.Tts.AudioFormatOptionsOrBuilder
            public boolean hasContainerAudio() {
                return ((AudioFormatOptions) this.instance).hasContainerAudio();
            }

            @Override // yandex.cloud.api.ai.tts.v3.Tts.AudioFormatOptionsOrBuilder
            public ContainerAudio getContainerAudio() {
                return ((AudioFormatOptions) this.instance).getContainerAudio();
            }

            public Builder setContainerAudio(ContainerAudio value) {
                copyOnWrite();
                ((AudioFormatOptions) this.instance).setContainerAudio(value);
                return this;
            }

            public Builder setContainerAudio(ContainerAudio.Builder builderForValue) {
                copyOnWrite();
                ((AudioFormatOptions) this.instance).setContainerAudio(builderForValue.build());
                return this;
            }

            public Builder mergeContainerAudio(ContainerAudio value) {
                copyOnWrite();
                ((AudioFormatOptions) this.instance).mergeContainerAudio(value);
                return this;
            }

            public Builder clearContainerAudio() {
                copyOnWrite();
                ((AudioFormatOptions) this.instance).clearContainerAudio();
                return this;
            }
        }

        @Override // com.google.protobuf.GeneratedMessageLite
        public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new AudioFormatOptions();
                case NEW_BUILDER:
                    return new Builder();
                case BUILD_MESSAGE_INFO:
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0002\u0001\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001<\u0000\u0002<\u0000", new Object[]{"audioFormat_", "audioFormatCase_", RawAudio.class, ContainerAudio.class});
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<AudioFormatOptions> parser = PARSER;
                    if (parser == null) {
                        synchronized (AudioFormatOptions.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return (byte) 1;
                case SET_MEMOIZED_IS_INITIALIZED:
                    return null;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        static {
            GeneratedMessageLite.registerDefaultInstance(AudioFormatOptions.class, DEFAULT_INSTANCE);
        }

        public static AudioFormatOptions getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<AudioFormatOptions> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    public static final class RawAudio extends GeneratedMessageLite<RawAudio, RawAudio.Builder> implements RawAudioOrBuilder {
        public static final int AUDIO_ENCODING_FIELD_NUMBER = 1;
        private static final RawAudio DEFAULT_INSTANCE = new RawAudio();
        private static volatile Parser<RawAudio> PARSER = null;
        public static final int SAMPLE_RATE_HERTZ_FIELD_NUMBER = 2;
        private int audioEncoding_;
        private long sampleRateHertz_;

        private RawAudio() {
        }

        public int getAudioEncodingValue() {
            return this.audioEncoding_;
        }

        public AudioEncoding getAudioEncoding() {
            AudioEncoding result = AudioEncoding.forNumber(this.audioEncoding_);
            return result == null ? AudioEncoding.UNRECOGNIZED : result;
        }

        private void setAudioEncodingValue(int value) {
            this.audioEncoding_ = value;
        }

        private void setAudioEncoding(AudioEncoding value) {
            this.audioEncoding_ = value.getNumber();
        }

        private void clearAudioEncoding() {
            this.audioEncoding_ = 0;
        }

        public long getSampleRateHertz() {
            return this.sampleRateHertz_;
        }

        private void setSampleRateHertz(long value) {
            this.sampleRateHertz_ = value;
        }

        private void clearSampleRateHertz() {
            this.sampleRateHertz_ = 0;
        }

        public static RawAudio parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return (RawAudio) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static RawAudio parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (RawAudio) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static RawAudio parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return (RawAudio) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static RawAudio parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (RawAudio) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static RawAudio parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return (RawAudio) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static RawAudio parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (RawAudio) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static RawAudio parseFrom(InputStream input) throws InvalidProtocolBufferException {
            return (RawAudio) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static RawAudio parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (RawAudio) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static RawAudio parseDelimitedFrom(InputStream input) throws InvalidProtocolBufferException {
            return (RawAudio) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static RawAudio parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (RawAudio) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static RawAudio parseFrom(CodedInputStream input) throws InvalidProtocolBufferException {
            return (RawAudio) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static RawAudio parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (RawAudio) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }

        public static Builder newBuilder(RawAudio prototype) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static final class Builder extends GeneratedMessageLite.Builder<RawAudio, Builder> implements RawAudioOrBuilder {
            private Builder() {
                super(RawAudio.DEFAULT_INSTANCE);
            }

            @Override // yandex.cloud.api.ai.tts.v3.Tts.RawAudioOrBuilder
            public int getAudioEncodingValue() {
                return ((RawAudio) this.instance).getAudioEncodingValue();
            }

            public Builder setAudioEncodingValue(int value) {
                copyOnWrite();
                ((RawAudio) this.instance).setAudioEncodingValue(value);
                return this;
            }

            @Override // yandex.cloud.api.ai.tts.v3.Tts.RawAudioOrBuilder
            public AudioEncoding getAudioEncoding() {
                return ((RawAudio) this.instance).getAudioEncoding();
            }

            public Builder setAudioEncoding(AudioEncoding value) {
                copyOnWrite();
                ((RawAudio) this.instance).setAudioEncoding(value);
                return this;
            }

            public Builder clearAudioEncoding() {
                copyOnWrite();
                ((RawAudio) this.instance).clearAudioEncoding();
                return this;
            }

            @Override // yandex.cloud.api.ai.tts.v3.Tts.RawAudioOrBuilder
            public long getSampleRateHertz() {
                return ((RawAudio) this.instance).getSampleRateHertz();
            }

            public Builder setSampleRateHertz(long value) {
                copyOnWrite();
                ((RawAudio) this.instance).setSampleRateHertz(value);
                return this;
            }

            public Builder clearSampleRateHertz() {
                copyOnWrite();
                ((RawAudio) this.instance).clearSampleRateHertz();
                return this;
            }
        }

        @Override // com.google.protobuf.GeneratedMessageLite
        public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new RawAudio();
                case NEW_BUILDER:
                    return new Builder();
                case BUILD_MESSAGE_INFO:
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\f\u0002\u0002", new Object[]{"audioEncoding_", "sampleRateHertz_"});
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<RawAudio> parser = PARSER;
                    if (parser == null) {
                        synchronized (RawAudio.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return (byte) 1;
                case SET_MEMOIZED_IS_INITIALIZED:
                    return null;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        static {
            GeneratedMessageLite.registerDefaultInstance(RawAudio.class, DEFAULT_INSTANCE);
        }

        public static RawAudio getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<RawAudio> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        public enum AudioEncoding implements Internal.EnumLite {
            AUDIO_ENCODING_UNSPECIFIED(0),
            LINEAR16_PCM(1),
            UNRECOGNIZED(-1);
            
            public static final int AUDIO_ENCODING_UNSPECIFIED_VALUE = 0;
            public static final int LINEAR16_PCM_VALUE = 1;
            private static final Internal.EnumLiteMap<AudioEncoding> internalValueMap = new Internal.EnumLiteMap<AudioEncoding>() {
                @Override // com.google.protobuf.Internal.EnumLiteMap
                public AudioEncoding findValueByNumber(int number) {
                    return AudioEncoding.forNumber(number);
                }
            };
            private final int value;

            @Override // com.google.protobuf.Internal.EnumLite
            public final int getNumber() {
                if (this != UNRECOGNIZED) {
                    return this.value;
                }
                throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
            }

            @Deprecated
            public static AudioEncoding valueOf(int value2) {
                return forNumber(value2);
            }

            public static AudioEncoding forNumber(int value2) {
                if (value2 == 0) {
                    return AUDIO_ENCODING_UNSPECIFIED;
                }
                if (value2 != 1) {
                    return null;
                }
                return LINEAR16_PCM;
            }

            public static Internal.EnumLiteMap<AudioEncoding> internalGetValueMap() {
                return internalValueMap;
            }

            public static Internal.EnumVerifier internalGetVerifier() {
                return AudioEncodingVerifier.INSTANCE;
            }

            public static final class AudioEncodingVerifier implements Internal.EnumVerifier {
                public static final Internal.EnumVerifier INSTANCE = new AudioEncodingVerifier();

                private AudioEncodingVerifier() {
                }

                @Override // com.google.protobuf.Internal.EnumVerifier
                public boolean isInRange(int number) {
                    return AudioEncoding.forNumber(number) != null;
                }
            }

            private AudioEncoding(int value2) {
                this.value = value2;
            }
        }
    }

    public static final class ContainerAudio extends GeneratedMessageLite<ContainerAudio, ContainerAudio.Builder> implements ContainerAudioOrBuilder {
        public static final int CONTAINER_AUDIO_TYPE_FIELD_NUMBER = 1;
        private static final ContainerAudio DEFAULT_INSTANCE = new ContainerAudio();
        private static volatile Parser<ContainerAudio> PARSER;
        private int containerAudioType_;

        private ContainerAudio() {
        }

        public int getContainerAudioTypeValue() {
            return this.containerAudioType_;
        }

        public ContainerAudioType getContainerAudioType() {
            ContainerAudioType result = ContainerAudioType.forNumber(this.containerAudioType_);
            return result == null ? ContainerAudioType.UNRECOGNIZED : result;
        }

        private void setContainerAudioTypeValue(int value) {
            this.containerAudioType_ = value;
        }

        private void setContainerAudioType(ContainerAudioType value) {
            this.containerAudioType_ = value.getNumber();
        }

        private void clearContainerAudioType() {
            this.containerAudioType_ = 0;
        }

        public static ContainerAudio parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return (ContainerAudio) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static ContainerAudio parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (ContainerAudio) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static ContainerAudio parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return (ContainerAudio) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static ContainerAudio parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (ContainerAudio) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static ContainerAudio parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return (ContainerAudio) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static ContainerAudio parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (ContainerAudio) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static ContainerAudio parseFrom(InputStream input) throws InvalidProtocolBufferException {
            return (ContainerAudio) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static ContainerAudio parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (ContainerAudio) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static ContainerAudio parseDelimitedFrom(InputStream input) throws InvalidProtocolBufferException {
            return (ContainerAudio) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static ContainerAudio parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (ContainerAudio) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static ContainerAudio parseFrom(CodedInputStream input) throws InvalidProtocolBufferException {
            return (ContainerAudio) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static ContainerAudio parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (ContainerAudio) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }

        public static Builder newBuilder(ContainerAudio prototype) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static final class Builder extends GeneratedMessageLite.Builder<ContainerAudio, Builder> implements ContainerAudioOrBuilder {
            private Builder() {
                super(ContainerAudio.DEFAULT_INSTANCE);
            }

            @Override // yandex.cloud.api.ai.tts.v3.Tts.ContainerAudioOrBuilder
            public int getContainerAudioTypeValue() {
                return ((ContainerAudio) this.instance).getContainerAudioTypeValue();
            }

            public Builder setContainerAudioTypeValue(int value) {
                copyOnWrite();
                ((ContainerAudio) this.instance).setContainerAudioTypeValue(value);
                return this;
            }

            @Override // yandex.cloud.api.ai.tts.v3.Tts.ContainerAudioOrBuilder
            public ContainerAudioType getContainerAudioType() {
                return ((ContainerAudio) this.instance).getContainerAudioType();
            }

            public Builder setContainerAudioType(ContainerAudioType value) {
                copyOnWrite();
                ((ContainerAudio) this.instance).setContainerAudioType(value);
                return this;
            }

            public Builder clearContainerAudioType() {
                copyOnWrite();
                ((ContainerAudio) this.instance).clearContainerAudioType();
                return this;
            }
        }

        @Override // com.google.protobuf.GeneratedMessageLite
        public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new ContainerAudio();
                case NEW_BUILDER:
                    return new Builder();
                case BUILD_MESSAGE_INFO:
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0000\u0000\u0001\f", new Object[]{"containerAudioType_"});
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<ContainerAudio> parser = PARSER;
                    if (parser == null) {
                        synchronized (ContainerAudio.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return (byte) 1;
                case SET_MEMOIZED_IS_INITIALIZED:
                    return null;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        static {
            GeneratedMessageLite.registerDefaultInstance(ContainerAudio.class, DEFAULT_INSTANCE);
        }

        public static ContainerAudio getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<ContainerAudio> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        public enum ContainerAudioType implements Internal.EnumLite {
            CONTAINER_AUDIO_TYPE_UNSPECIFIED(0),
            WAV(1),
            OGG_OPUS(2),
            UNRECOGNIZED(-1);
            
            public static final int CONTAINER_AUDIO_TYPE_UNSPECIFIED_VALUE = 0;
            public static final int OGG_OPUS_VALUE = 2;
            public static final int WAV_VALUE = 1;
            private static final Internal.EnumLiteMap<ContainerAudioType> internalValueMap = new Internal.EnumLiteMap<ContainerAudioType>() {
                @Override // com.google.protobuf.Internal.EnumLiteMap
                public ContainerAudioType findValueByNumber(int number) {
                    return ContainerAudioType.forNumber(number);
                }
            };
            private final int value;

            @Override // com.google.protobuf.Internal.EnumLite
            public final int getNumber() {
                if (this != UNRECOGNIZED) {
                    return this.value;
                }
                throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
            }

            @Deprecated
            public static ContainerAudioType valueOf(int value2) {
                return forNumber(value2);
            }

            public static ContainerAudioType forNumber(int value2) {
                if (value2 == 0) {
                    return CONTAINER_AUDIO_TYPE_UNSPECIFIED;
                }
                if (value2 == 1) {
                    return WAV;
                }
                if (value2 != 2) {
                    return null;
                }
                return OGG_OPUS;
            }

            public static Internal.EnumLiteMap<ContainerAudioType> internalGetValueMap() {
                return internalValueMap;
            }

            public static Internal.EnumVerifier internalGetVerifier() {
                return ContainerAudioTypeVerifier.INSTANCE;
            }

            public static final class ContainerAudioTypeVerifier implements Internal.EnumVerifier {
                public static final Internal.EnumVerifier INSTANCE = new ContainerAudioTypeVerifier();

                private ContainerAudioTypeVerifier() {
                }

                @Override // com.google.protobuf.Internal.EnumVerifier
                public boolean isInRange(int number) {
                    return ContainerAudioType.forNumber(number) != null;
                }
            }

            private ContainerAudioType(int value2) {
                this.value = value2;
            }
        }
    }
}
