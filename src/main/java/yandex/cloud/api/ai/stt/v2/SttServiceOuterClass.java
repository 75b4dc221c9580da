package yandex.cloud.api.ai.stt.v2;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.Duration;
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

public final class SttServiceOuterClass {
    private SttServiceOuterClass() {
    }

    public static void registerAllExtensions(ExtensionRegistryLite extensionRegistryLite) {
    }

    public static final class WordInfo extends GeneratedMessageLite<WordInfo, WordInfo.Builder> implements WordInfoOrBuilder {
        public static final int CONFIDENCE_FIELD_NUMBER = 4;
        public static final int END_TIME_FIELD_NUMBER = 2;
        public static final int START_TIME_FIELD_NUMBER = 1;
        public static final int WORD_FIELD_NUMBER = 3;
        private static final WordInfo DEFAULT_INSTANCE;
        private static volatile Parser<WordInfo> PARSER;
        private float confidence_;
        private Duration endTime_;
        private Duration startTime_;
        private String word_ = "";

        private WordInfo() {
        }

        static {
            WordInfo wordInfo = new WordInfo();
            DEFAULT_INSTANCE = wordInfo;
            GeneratedMessageLite.registerDefaultInstance(WordInfo.class, wordInfo);
        }

        private void clearConfidence() {
            this.confidence_ = 0.0f;
        }

        private void clearEndTime() {
            this.endTime_ = null;
        }

        private void clearStartTime() {
            this.startTime_ = null;
        }

        private void clearWord() {
            this.word_ = getDefaultInstance().getWord();
        }

        public static WordInfo getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        private void mergeEndTime(Duration value) {
            value.getClass();
            Duration duration = this.endTime_;
            if (duration == null || duration == Duration.getDefaultInstance()) {
                this.endTime_ = value;
            } else {
                this.endTime_ = Duration.newBuilder(this.endTime_).mergeFrom(value).buildPartial();
            }
        }

        private void mergeStartTime(Duration value) {
            value.getClass();
            Duration duration = this.startTime_;
            if (duration == null || duration == Duration.getDefaultInstance()) {
                this.startTime_ = value;
            } else {
                this.startTime_ = Duration.newBuilder(this.startTime_).mergeFrom(value).buildPartial();
            }
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }

        public static Builder newBuilder(WordInfo wordInfo) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(wordInfo);
        }

        public static WordInfo parseDelimitedFrom(InputStream inputStream) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static WordInfo parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static WordInfo parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
        }

        public static WordInfo parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistryLite);
        }

        public static WordInfo parseFrom(CodedInputStream codedInputStream) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
        }

        public static WordInfo parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, extensionRegistryLite);
        }

        public static WordInfo parseFrom(InputStream inputStream) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static WordInfo parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static WordInfo parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
        }

        public static WordInfo parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistryLite);
        }

        public static WordInfo parseFrom(byte[] bArr) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bArr);
        }

        public static WordInfo parseFrom(byte[] bArr, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bArr, extensionRegistryLite);
        }

        public static Parser<WordInfo> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        private void setConfidence(float value) {
            this.confidence_ = value;
        }

        private void setEndTime(Duration value) {
            value.getClass();
            this.endTime_ = value;
        }

        private void setStartTime(Duration value) {
            value.getClass();
            this.startTime_ = value;
        }

        private void setWord(String value) {
            value.getClass();
            this.word_ = value;
        }

        private void setWordBytes(ByteString value) {
            checkByteStringIsUtf8(value);
            this.word_ = value.toStringUtf8();
        }

        @Override
        public final Object dynamicMethod(MethodToInvoke methodToInvoke, Object obj, Object obj2) {
            switch (methodToInvoke) {
                case NEW_MUTABLE_INSTANCE:
                    return new WordInfo();
                case NEW_BUILDER:
                    return new Builder();
                case BUILD_MESSAGE_INFO:
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0004\u0000\u0000\u0001\u0004\u0004\u0000\u0000\u0000\u0001\t\u0002\t\u0003\u0208\u0004\u0001", new Object[]{"startTime_", "endTime_", "word_", "confidence_"});
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<WordInfo> parser = PARSER;
                    if (parser == null) {
                        synchronized (WordInfo.class) {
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

        @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.WordInfoOrBuilder
        public float getConfidence() {
            return this.confidence_;
        }

        @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.WordInfoOrBuilder
        public Duration getEndTime() {
            Duration duration = this.endTime_;
            return duration == null ? Duration.getDefaultInstance() : duration;
        }

        @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.WordInfoOrBuilder
        public Duration getStartTime() {
            Duration duration = this.startTime_;
            return duration == null ? Duration.getDefaultInstance() : duration;
        }

        @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.WordInfoOrBuilder
        public String getWord() {
            return this.word_;
        }

        @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.WordInfoOrBuilder
        public ByteString getWordBytes() {
            return ByteString.copyFromUtf8(this.word_);
        }

        @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.WordInfoOrBuilder
        public boolean hasEndTime() {
            return this.endTime_ != null;
        }

        @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.WordInfoOrBuilder
        public boolean hasStartTime() {
            return this.startTime_ != null;
        }

        public static final class Builder extends GeneratedMessageLite.Builder<WordInfo, Builder> implements WordInfoOrBuilder {
            private Builder() {
                super(WordInfo.DEFAULT_INSTANCE);
            }

            public Builder clearConfidence() {
                copyOnWrite();
                ((WordInfo) this.instance).clearConfidence();
                return this;
            }

            public Builder clearEndTime() {
                copyOnWrite();
                ((WordInfo) this.instance).clearEndTime();
                return this;
            }

            public Builder clearStartTime() {
                copyOnWrite();
                ((WordInfo) this.instance).clearStartTime();
                return this;
            }

            public Builder clearWord() {
                copyOnWrite();
                ((WordInfo) this.instance).clearWord();
                return this;
            }

            @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.WordInfoOrBuilder
            public float getConfidence() {
                return ((WordInfo) this.instance).getConfidence();
            }

            @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.WordInfoOrBuilder
            public Duration getEndTime() {
                return ((WordInfo) this.instance).getEndTime();
            }

            @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.WordInfoOrBuilder
            public Duration getStartTime() {
                return ((WordInfo) this.instance).getStartTime();
            }

            @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.WordInfoOrBuilder
            public String getWord() {
                return ((WordInfo) this.instance).getWord();
            }

            @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.WordInfoOrBuilder
            public ByteString getWordBytes() {
                return ((WordInfo) this.instance).getWordBytes();
            }

            @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.WordInfoOrBuilder
            public boolean hasEndTime() {
                return ((WordInfo) this.instance).hasEndTime();
            }

            @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.WordInfoOrBuilder
            public boolean hasStartTime() {
                return ((WordInfo) this.instance).hasStartTime();
            }

            public Builder mergeEndTime(Duration duration) {
                copyOnWrite();
                ((WordInfo) this.instance).mergeEndTime(duration);
                return this;
            }

            public Builder mergeStartTime(Duration duration) {
                copyOnWrite();
                ((WordInfo) this.instance).mergeStartTime(duration);
                return this;
            }

            public Builder setConfidence(float value) {
                copyOnWrite();
                ((WordInfo) this.instance).setConfidence(value);
                return this;
            }

            public Builder setEndTime(Duration.Builder builder) {
                copyOnWrite();
                ((WordInfo) this.instance).setEndTime(builder.build());
                return this;
            }

            public Builder setStartTime(Duration.Builder builder) {
                copyOnWrite();
                ((WordInfo) this.instance).setStartTime(builder.build());
                return this;
            }

            public Builder setWord(String value) {
                copyOnWrite();
                ((WordInfo) this.instance).setWord(value);
                return this;
            }

            public Builder setWordBytes(ByteString value) {
                copyOnWrite();
                ((WordInfo) this.instance).setWordBytes(value);
                return this;
            }

            public Builder setEndTime(Duration value) {
                copyOnWrite();
                ((WordInfo) this.instance).setEndTime(value);
                return this;
            }

            public Builder setStartTime(Duration value) {
                copyOnWrite();
                ((WordInfo) this.instance).setStartTime(value);
                return this;
            }
        }
    }

    public static final class SpeechRecognitionAlternative extends GeneratedMessageLite<SpeechRecognitionAlternative, SpeechRecognitionAlternative.Builder> implements SpeechRecognitionAlternativeOrBuilder {
        public static final int CONFIDENCE_FIELD_NUMBER = 2;
        private static final SpeechRecognitionAlternative DEFAULT_INSTANCE;
        private static volatile Parser<SpeechRecognitionAlternative> PARSER = null;
        public static final int TEXT_FIELD_NUMBER = 1;
        public static final int WORDS_FIELD_NUMBER = 3;
        private float confidence_;
        private String text_ = "";
        private Internal.ProtobufList<WordInfo> words_ = GeneratedMessageLite.emptyProtobufList();

        private SpeechRecognitionAlternative() {
        }

        static {
            SpeechRecognitionAlternative speechRecognitionAlternative = new SpeechRecognitionAlternative();
            DEFAULT_INSTANCE = speechRecognitionAlternative;
            GeneratedMessageLite.registerDefaultInstance(SpeechRecognitionAlternative.class, speechRecognitionAlternative);
        }

        private void addAllWords(Iterable<? extends WordInfo> iterable) {
            ensureWordsIsMutable();
            AbstractMessageLite.addAll(iterable, this.words_);
        }

        private void addWords(int i, WordInfo wordInfo) {
            wordInfo.getClass();
            ensureWordsIsMutable();
            this.words_.add(i, wordInfo);
        }

        private void addWords(WordInfo wordInfo) {
            wordInfo.getClass();
            ensureWordsIsMutable();
            this.words_.add(wordInfo);
        }

        private void clearConfidence() {
            this.confidence_ = 0.0f;
        }

        private void clearText() {
            this.text_ = getDefaultInstance().getText();
        }

        private void clearWords() {
            this.words_ = GeneratedMessageLite.emptyProtobufList();
        }

        private void ensureWordsIsMutable() {
            Internal.ProtobufList<WordInfo> protobufList = this.words_;
            if (!protobufList.isModifiable()) {
                this.words_ = GeneratedMessageLite.mutableCopy(protobufList);
            }
        }

        public static SpeechRecognitionAlternative getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }

        public static Builder newBuilder(SpeechRecognitionAlternative speechRecognitionAlternative) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(speechRecognitionAlternative);
        }

        public static SpeechRecognitionAlternative parseDelimitedFrom(InputStream inputStream) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static SpeechRecognitionAlternative parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static SpeechRecognitionAlternative parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
        }

        public static SpeechRecognitionAlternative parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistryLite);
        }

        public static SpeechRecognitionAlternative parseFrom(CodedInputStream codedInputStream) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
        }

        public static SpeechRecognitionAlternative parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, extensionRegistryLite);
        }

        public static SpeechRecognitionAlternative parseFrom(InputStream inputStream) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static SpeechRecognitionAlternative parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static SpeechRecognitionAlternative parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
        }

        public static SpeechRecognitionAlternative parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistryLite);
        }

        public static SpeechRecognitionAlternative parseFrom(byte[] bArr) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bArr);
        }

        public static SpeechRecognitionAlternative parseFrom(byte[] bArr, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bArr, extensionRegistryLite);
        }

        public static Parser<SpeechRecognitionAlternative> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        private void removeWords(int i) {
            ensureWordsIsMutable();
            this.words_.remove(i);
        }

        private void setConfidence(float value) {
            this.confidence_ = value;
        }

        private void setText(String value) {
            value.getClass();
            this.text_ = value;
        }

        private void setTextBytes(ByteString value) {
            checkByteStringIsUtf8(value);
            this.text_ = value.toStringUtf8();
        }

        private void setWords(int i, WordInfo wordInfo) {
            wordInfo.getClass();
            ensureWordsIsMutable();
            this.words_.set(i, wordInfo);
        }

        @Override
        public final Object dynamicMethod(MethodToInvoke methodToInvoke, Object obj, Object obj2) {
            switch (methodToInvoke) {
                case NEW_MUTABLE_INSTANCE:
                    return new SpeechRecognitionAlternative();
                case NEW_BUILDER:
                    return new Builder();
                case BUILD_MESSAGE_INFO:
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0001\u0000\u0001Ȉ\u0002\u0001\u0003\u001b", new Object[]{"text_", "confidence_", "words_", WordInfo.class});
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<SpeechRecognitionAlternative> parser = PARSER;
                    if (parser == null) {
                        synchronized (SpeechRecognitionAlternative.class) {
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

        @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.SpeechRecognitionAlternativeOrBuilder
        public float getConfidence() {
            return this.confidence_;
        }

        @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.SpeechRecognitionAlternativeOrBuilder
        public String getText() {
            return this.text_;
        }

        @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.SpeechRecognitionAlternativeOrBuilder
        public ByteString getTextBytes() {
            return ByteString.copyFromUtf8(this.text_);
        }

        @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.SpeechRecognitionAlternativeOrBuilder
        public WordInfo getWords(int i) {
            return this.words_.get(i);
        }

        @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.SpeechRecognitionAlternativeOrBuilder
        public int getWordsCount() {
            return this.words_.size();
        }

        @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.SpeechRecognitionAlternativeOrBuilder
        public List<WordInfo> getWordsList() {
            return this.words_;
        }

        public WordInfoOrBuilder getWordsOrBuilder(int i) {
            return this.words_.get(i);
        }

        public List<? extends WordInfoOrBuilder> getWordsOrBuilderList() {
            return this.words_;
        }

        public static final class Builder extends GeneratedMessageLite.Builder<SpeechRecognitionAlternative, Builder> implements SpeechRecognitionAlternativeOrBuilder {
            private Builder() {
                super(SpeechRecognitionAlternative.DEFAULT_INSTANCE);
            }

            public Builder addAllWords(Iterable<? extends WordInfo> iterable) {
                copyOnWrite();
                ((SpeechRecognitionAlternative) this.instance).addAllWords(iterable);
                return this;
            }

            public Builder addWords(int i, WordInfo.Builder builder) {
                copyOnWrite();
                ((SpeechRecognitionAlternative) this.instance).addWords(i, builder.build());
                return this;
            }

            public Builder clearConfidence() {
                copyOnWrite();
                ((SpeechRecognitionAlternative) this.instance).clearConfidence();
                return this;
            }

            public Builder clearText() {
                copyOnWrite();
                ((SpeechRecognitionAlternative) this.instance).clearText();
                return this;
            }

            public Builder clearWords() {
                copyOnWrite();
                ((SpeechRecognitionAlternative) this.instance).clearWords();
                return this;
            }

            @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.SpeechRecognitionAlternativeOrBuilder
            public float getConfidence() {
                return ((SpeechRecognitionAlternative) this.instance).getConfidence();
            }

            @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.SpeechRecognitionAlternativeOrBuilder
            public String getText() {
                return ((SpeechRecognitionAlternative) this.instance).getText();
            }

            @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.SpeechRecognitionAlternativeOrBuilder
            public ByteString getTextBytes() {
                return ((SpeechRecognitionAlternative) this.instance).getTextBytes();
            }

            @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.SpeechRecognitionAlternativeOrBuilder
            public WordInfo getWords(int i) {
                return ((SpeechRecognitionAlternative) this.instance).getWords(i);
            }

            @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.SpeechRecognitionAlternativeOrBuilder
            public int getWordsCount() {
                return ((SpeechRecognitionAlternative) this.instance).getWordsCount();
            }

            @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.SpeechRecognitionAlternativeOrBuilder
            public List<WordInfo> getWordsList() {
                return Collections.unmodifiableList(((SpeechRecognitionAlternative) this.instance).getWordsList());
            }

            public Builder removeWords(int i) {
                copyOnWrite();
                ((SpeechRecognitionAlternative) this.instance).removeWords(i);
                return this;
            }

            public Builder setConfidence(float value) {
                copyOnWrite();
                ((SpeechRecognitionAlternative) this.instance).setConfidence(value);
                return this;
            }

            public Builder setText(String value) {
                copyOnWrite();
                ((SpeechRecognitionAlternative) this.instance).setText(value);
                return this;
            }

            public Builder setTextBytes(ByteString byteString) {
                copyOnWrite();
                ((SpeechRecognitionAlternative) this.instance).setTextBytes(byteString);
                return this;
            }

            public Builder setWords(int i, WordInfo.Builder builder) {
                copyOnWrite();
                ((SpeechRecognitionAlternative) this.instance).setWords(i, builder.build());
                return this;
            }

            public Builder addWords(int i, WordInfo wordInfo) {
                copyOnWrite();
                ((SpeechRecognitionAlternative) this.instance).addWords(i, wordInfo);
                return this;
            }

            public Builder setWords(int i, WordInfo wordInfo) {
                copyOnWrite();
                ((SpeechRecognitionAlternative) this.instance).setWords(i, wordInfo);
                return this;
            }

            public Builder addWords(WordInfo.Builder builder) {
                copyOnWrite();
                ((SpeechRecognitionAlternative) this.instance).addWords(builder.build());
                return this;
            }

            public Builder addWords(WordInfo wordInfo) {
                copyOnWrite();
                ((SpeechRecognitionAlternative) this.instance).addWords(wordInfo);
                return this;
            }
        }
    }

    public static final class SpeechRecognitionResult extends GeneratedMessageLite<SpeechRecognitionResult, SpeechRecognitionResult.Builder> implements SpeechRecognitionResultOrBuilder {
        public static final int ALTERNATIVES_FIELD_NUMBER = 1;
        public static final int CHANNEL_TAG_FIELD_NUMBER = 2;
        private static final SpeechRecognitionResult DEFAULT_INSTANCE;
        private static volatile Parser<SpeechRecognitionResult> PARSER;
        private long channelTag_;
        private Internal.ProtobufList<SpeechRecognitionAlternative> alternatives_ = GeneratedMessageLite.emptyProtobufList();

        private SpeechRecognitionResult() {
        }

        static {
            SpeechRecognitionResult speechRecognitionResult = new SpeechRecognitionResult();
            DEFAULT_INSTANCE = speechRecognitionResult;
            GeneratedMessageLite.registerDefaultInstance(SpeechRecognitionResult.class, speechRecognitionResult);
        }

        private void addAllAlternatives(Iterable<? extends SpeechRecognitionAlternative> iterable) {
            ensureAlternativesIsMutable();
            AbstractMessageLite.addAll(iterable, this.alternatives_);
        }

        private void addAlternatives(int i, SpeechRecognitionAlternative speechRecognitionAlternative) {
            speechRecognitionAlternative.getClass();
            ensureAlternativesIsMutable();
            this.alternatives_.add(i, speechRecognitionAlternative);
        }

        private void addAlternatives(SpeechRecognitionAlternative speechRecognitionAlternative) {
            speechRecognitionAlternative.getClass();
            ensureAlternativesIsMutable();
            this.alternatives_.add(speechRecognitionAlternative);
        }

        private void clearAlternatives() {
            this.alternatives_ = GeneratedMessageLite.emptyProtobufList();
        }

        private void clearChannelTag() {
            this.channelTag_ = 0;
        }

        private void ensureAlternativesIsMutable() {
            Internal.ProtobufList<SpeechRecognitionAlternative> protobufList = this.alternatives_;
            if (!protobufList.isModifiable()) {
                this.alternatives_ = GeneratedMessageLite.mutableCopy(protobufList);
            }
        }

        public static SpeechRecognitionResult getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }

        public static Builder newBuilder(SpeechRecognitionResult speechRecognitionResult) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(speechRecognitionResult);
        }

        public static SpeechRecognitionResult parseDelimitedFrom(InputStream inputStream) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static SpeechRecognitionResult parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static SpeechRecognitionResult parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
        }

        public static SpeechRecognitionResult parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistryLite);
        }

        public static SpeechRecognitionResult parseFrom(CodedInputStream codedInputStream) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
        }

        public static SpeechRecognitionResult parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, extensionRegistryLite);
        }

        public static SpeechRecognitionResult parseFrom(InputStream inputStream) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static SpeechRecognitionResult parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static SpeechRecognitionResult parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
        }

        public static SpeechRecognitionResult parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistryLite);
        }

        public static SpeechRecognitionResult parseFrom(byte[] bArr) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bArr);
        }

        public static SpeechRecognitionResult parseFrom(byte[] bArr, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bArr, extensionRegistryLite);
        }

        public static Parser<SpeechRecognitionResult> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        private void removeAlternatives(int i) {
            ensureAlternativesIsMutable();
            this.alternatives_.remove(i);
        }

        private void setAlternatives(int i, SpeechRecognitionAlternative speechRecognitionAlternative) {
            speechRecognitionAlternative.getClass();
            ensureAlternativesIsMutable();
            this.alternatives_.set(i, speechRecognitionAlternative);
        }

        private void setChannelTag(long value) {
            this.channelTag_ = value;
        }

        @Override
        public final Object dynamicMethod(MethodToInvoke methodToInvoke, Object obj, Object obj2) {
            switch (methodToInvoke) {
                case NEW_MUTABLE_INSTANCE:
                    return new SpeechRecognitionResult();
                case NEW_BUILDER:
                    return new Builder();
                case BUILD_MESSAGE_INFO:
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0001\u0000\u0001\u001b\u0002\u0002", new Object[]{"alternatives_", SpeechRecognitionAlternative.class, "channelTag_"});
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<SpeechRecognitionResult> parser = PARSER;
                    if (parser == null) {
                        synchronized (SpeechRecognitionResult.class) {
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

        @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.SpeechRecognitionResultOrBuilder
        public SpeechRecognitionAlternative getAlternatives(int i) {
            return this.alternatives_.get(i);
        }

        @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.SpeechRecognitionResultOrBuilder
        public int getAlternativesCount() {
            return this.alternatives_.size();
        }

        @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.SpeechRecognitionResultOrBuilder
        public List<SpeechRecognitionAlternative> getAlternativesList() {
            return this.alternatives_;
        }

        public SpeechRecognitionAlternativeOrBuilder getAlternativesOrBuilder(int i) {
            return this.alternatives_.get(i);
        }

        public List<? extends SpeechRecognitionAlternativeOrBuilder> getAlternativesOrBuilderList() {
            return this.alternatives_;
        }

        @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.SpeechRecognitionResultOrBuilder
        public long getChannelTag() {
            return this.channelTag_;
        }

        public static final class Builder extends GeneratedMessageLite.Builder<SpeechRecognitionResult, Builder> implements SpeechRecognitionResultOrBuilder {
            private Builder() {
                super(SpeechRecognitionResult.DEFAULT_INSTANCE);
            }

            public Builder addAllAlternatives(Iterable<? extends SpeechRecognitionAlternative> iterable) {
                copyOnWrite();
                ((SpeechRecognitionResult) this.instance).addAllAlternatives(iterable);
                return this;
            }

            public Builder addAlternatives(int i, SpeechRecognitionAlternative.Builder builder) {
                copyOnWrite();
                ((SpeechRecognitionResult) this.instance).addAlternatives(i, builder.build());
                return this;
            }

            public Builder clearAlternatives() {
                copyOnWrite();
                ((SpeechRecognitionResult) this.instance).clearAlternatives();
                return this;
            }

            public Builder clearChannelTag() {
                copyOnWrite();
                ((SpeechRecognitionResult) this.instance).clearChannelTag();
                return this;
            }

            @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.SpeechRecognitionResultOrBuilder
            public SpeechRecognitionAlternative getAlternatives(int i) {
                return ((SpeechRecognitionResult) this.instance).getAlternatives(i);
            }

            @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.SpeechRecognitionResultOrBuilder
            public int getAlternativesCount() {
                return ((SpeechRecognitionResult) this.instance).getAlternativesCount();
            }

            @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.SpeechRecognitionResultOrBuilder
            public List<SpeechRecognitionAlternative> getAlternativesList() {
                return Collections.unmodifiableList(((SpeechRecognitionResult) this.instance).getAlternativesList());
            }

            @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.SpeechRecognitionResultOrBuilder
            public long getChannelTag() {
                return ((SpeechRecognitionResult) this.instance).getChannelTag();
            }

            public Builder removeAlternatives(int i) {
                copyOnWrite();
                ((SpeechRecognitionResult) this.instance).removeAlternatives(i);
                return this;
            }

            public Builder setAlternatives(int i, SpeechRecognitionAlternative.Builder builder) {
                copyOnWrite();
                ((SpeechRecognitionResult) this.instance).setAlternatives(i, builder.build());
                return this;
            }

            public Builder setChannelTag(long value) {
                copyOnWrite();
                ((SpeechRecognitionResult) this.instance).setChannelTag(value);
                return this;
            }

            public Builder addAlternatives(SpeechRecognitionAlternative.Builder builder) {
                copyOnWrite();
                ((SpeechRecognitionResult) this.instance).addAlternatives(builder.build());
                return this;
            }

            public Builder addAlternatives(int i, SpeechRecognitionAlternative speechRecognitionAlternative) {
                copyOnWrite();
                ((SpeechRecognitionResult) this.instance).addAlternatives(i, speechRecognitionAlternative);
                return this;
            }

            public Builder setAlternatives(int i, SpeechRecognitionAlternative speechRecognitionAlternative) {
                copyOnWrite();
                ((SpeechRecognitionResult) this.instance).setAlternatives(i, speechRecognitionAlternative);
                return this;
            }

            public Builder addAlternatives(SpeechRecognitionAlternative speechRecognitionAlternative) {
                copyOnWrite();
                ((SpeechRecognitionResult) this.instance).addAlternatives(speechRecognitionAlternative);
                return this;
            }
        }
    }

    public static final class SpeechRecognitionChunk extends GeneratedMessageLite<SpeechRecognitionChunk, SpeechRecognitionChunk.Builder> implements SpeechRecognitionChunkOrBuilder {
        public static final int ALTERNATIVES_FIELD_NUMBER = 1;
        public static final int END_OF_UTTERANCE_FIELD_NUMBER = 3;
        public static final int FINAL_FIELD_NUMBER = 2;
        private static final SpeechRecognitionChunk DEFAULT_INSTANCE;
        private static volatile Parser<SpeechRecognitionChunk> PARSER;
        private boolean endOfUtterance_;
        private boolean final_;
        private Internal.ProtobufList<SpeechRecognitionAlternative> alternatives_ = GeneratedMessageLite.emptyProtobufList();

        private SpeechRecognitionChunk() {
        }

        static {
            SpeechRecognitionChunk speechRecognitionChunk = new SpeechRecognitionChunk();
            DEFAULT_INSTANCE = speechRecognitionChunk;
            GeneratedMessageLite.registerDefaultInstance(SpeechRecognitionChunk.class, speechRecognitionChunk);
        }

        private void addAllAlternatives(Iterable<? extends SpeechRecognitionAlternative> iterable) {
            ensureAlternativesIsMutable();
            AbstractMessageLite.addAll(iterable, this.alternatives_);
        }

        private void addAlternatives(int i, SpeechRecognitionAlternative speechRecognitionAlternative) {
            speechRecognitionAlternative.getClass();
            ensureAlternativesIsMutable();
            this.alternatives_.add(i, speechRecognitionAlternative);
        }

        private void addAlternatives(SpeechRecognitionAlternative speechRecognitionAlternative) {
            speechRecognitionAlternative.getClass();
            ensureAlternativesIsMutable();
            this.alternatives_.add(speechRecognitionAlternative);
        }

        private void clearAlternatives() {
            this.alternatives_ = GeneratedMessageLite.emptyProtobufList();
        }

        private void clearEndOfUtterance() {
            this.endOfUtterance_ = false;
        }

        private void clearFinal() {
            this.final_ = false;
        }

        private void ensureAlternativesIsMutable() {
            Internal.ProtobufList<SpeechRecognitionAlternative> protobufList = this.alternatives_;
            if (!protobufList.isModifiable()) {
                this.alternatives_ = GeneratedMessageLite.mutableCopy(protobufList);
            }
        }

        public static SpeechRecognitionChunk getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }

        public static Builder newBuilder(SpeechRecognitionChunk speechRecognitionChunk) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(speechRecognitionChunk);
        }

        public static SpeechRecognitionChunk parseDelimitedFrom(InputStream inputStream) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static SpeechRecognitionChunk parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static SpeechRecognitionChunk parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
        }

        public static SpeechRecognitionChunk parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistryLite);
        }

        public static SpeechRecognitionChunk parseFrom(CodedInputStream codedInputStream) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
        }

        public static SpeechRecognitionChunk parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, extensionRegistryLite);
        }

        public static SpeechRecognitionChunk parseFrom(InputStream inputStream) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static SpeechRecognitionChunk parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static SpeechRecognitionChunk parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
        }

        public static SpeechRecognitionChunk parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistryLite);
        }

        public static SpeechRecognitionChunk parseFrom(byte[] bArr) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bArr);
        }

        public static SpeechRecognitionChunk parseFrom(byte[] bArr, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bArr, extensionRegistryLite);
        }

        public static Parser<SpeechRecognitionChunk> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        private void removeAlternatives(int i) {
            ensureAlternativesIsMutable();
            this.alternatives_.remove(i);
        }

        private void setAlternatives(int i, SpeechRecognitionAlternative speechRecognitionAlternative) {
            speechRecognitionAlternative.getClass();
            ensureAlternativesIsMutable();
            this.alternatives_.set(i, speechRecognitionAlternative);
        }

        private void setEndOfUtterance(boolean value) {
            this.endOfUtterance_ = value;
        }

        private void setFinal(boolean value) {
            this.final_ = value;
        }

        @Override
        public final Object dynamicMethod(MethodToInvoke methodToInvoke, Object obj, Object obj2) {
            switch (methodToInvoke) {
                case NEW_MUTABLE_INSTANCE:
                    return new SpeechRecognitionChunk();
                case NEW_BUILDER:
                    return new Builder();
                case BUILD_MESSAGE_INFO:
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0001\u0000\u0001\u001b\u0002\u0007\u0003\u0007", new Object[]{"alternatives_", SpeechRecognitionAlternative.class, "final_", "endOfUtterance_"});
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<SpeechRecognitionChunk> parser = PARSER;
                    if (parser == null) {
                        synchronized (SpeechRecognitionChunk.class) {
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

        @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.SpeechRecognitionChunkOrBuilder
        public SpeechRecognitionAlternative getAlternatives(int i) {
            return this.alternatives_.get(i);
        }

        @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.SpeechRecognitionChunkOrBuilder
        public int getAlternativesCount() {
            return this.alternatives_.size();
        }

        @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.SpeechRecognitionChunkOrBuilder
        public List<SpeechRecognitionAlternative> getAlternativesList() {
            return this.alternatives_;
        }

        public SpeechRecognitionAlternativeOrBuilder getAlternativesOrBuilder(int i) {
            return this.alternatives_.get(i);
        }

        public List<? extends SpeechRecognitionAlternativeOrBuilder> getAlternativesOrBuilderList() {
            return this.alternatives_;
        }

        @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.SpeechRecognitionChunkOrBuilder
        public boolean getEndOfUtterance() {
            return this.endOfUtterance_;
        }

        @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.SpeechRecognitionChunkOrBuilder
        public boolean getFinal() {
            return this.final_;
        }

        public static final class Builder extends GeneratedMessageLite.Builder<SpeechRecognitionChunk, Builder> implements SpeechRecognitionChunkOrBuilder {
            private Builder() {
                super(SpeechRecognitionChunk.DEFAULT_INSTANCE);
            }

            public Builder addAllAlternatives(Iterable<? extends SpeechRecognitionAlternative> iterable) {
                copyOnWrite();
                ((SpeechRecognitionChunk) this.instance).addAllAlternatives(iterable);
                return this;
            }

            public Builder addAlternatives(int i, SpeechRecognitionAlternative.Builder builder) {
                copyOnWrite();
                ((SpeechRecognitionChunk) this.instance).addAlternatives(i, builder.build());
                return this;
            }

            public Builder clearAlternatives() {
                copyOnWrite();
                ((SpeechRecognitionChunk) this.instance).clearAlternatives();
                return this;
            }

            public Builder clearEndOfUtterance() {
                copyOnWrite();
                ((SpeechRecognitionChunk) this.instance).clearEndOfUtterance();
                return this;
            }

            public Builder clearFinal() {
                copyOnWrite();
                ((SpeechRecognitionChunk) this.instance).clearFinal();
                return this;
            }

            @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.SpeechRecognitionChunkOrBuilder
            public SpeechRecognitionAlternative getAlternatives(int i) {
                return ((SpeechRecognitionChunk) this.instance).getAlternatives(i);
            }

            @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.SpeechRecognitionChunkOrBuilder
            public int getAlternativesCount() {
                return ((SpeechRecognitionChunk) this.instance).getAlternativesCount();
            }

            @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.SpeechRecognitionChunkOrBuilder
            public List<SpeechRecognitionAlternative> getAlternativesList() {
                return Collections.unmodifiableList(((SpeechRecognitionChunk) this.instance).getAlternativesList());
            }

            @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.SpeechRecognitionChunkOrBuilder
            public boolean getEndOfUtterance() {
                return ((SpeechRecognitionChunk) this.instance).getEndOfUtterance();
            }

            @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.SpeechRecognitionChunkOrBuilder
            public boolean getFinal() {
                return ((SpeechRecognitionChunk) this.instance).getFinal();
            }

            public Builder removeAlternatives(int i) {
                copyOnWrite();
                ((SpeechRecognitionChunk) this.instance).removeAlternatives(i);
                return this;
            }

            public Builder setAlternatives(int i, SpeechRecognitionAlternative.Builder builder) {
                copyOnWrite();
                ((SpeechRecognitionChunk) this.instance).setAlternatives(i, builder.build());
                return this;
            }

            public Builder setEndOfUtterance(boolean value) {
                copyOnWrite();
                ((SpeechRecognitionChunk) this.instance).setEndOfUtterance(value);
                return this;
            }

            public Builder setFinal(boolean value) {
                copyOnWrite();
                ((SpeechRecognitionChunk) this.instance).setFinal(value);
                return this;
            }

            public Builder addAlternatives(SpeechRecognitionAlternative.Builder builder) {
                copyOnWrite();
                ((SpeechRecognitionChunk) this.instance).addAlternatives(builder.build());
                return this;
            }

            public Builder addAlternatives(int i, SpeechRecognitionAlternative speechRecognitionAlternative) {
                copyOnWrite();
                ((SpeechRecognitionChunk) this.instance).addAlternatives(i, speechRecognitionAlternative);
                return this;
            }

            public Builder setAlternatives(int i, SpeechRecognitionAlternative speechRecognitionAlternative) {
                copyOnWrite();
                ((SpeechRecognitionChunk) this.instance).setAlternatives(i, speechRecognitionAlternative);
                return this;
            }

            public Builder addAlternatives(SpeechRecognitionAlternative speechRecognitionAlternative) {
                copyOnWrite();
                ((SpeechRecognitionChunk) this.instance).addAlternatives(speechRecognitionAlternative);
                return this;
            }
        }
    }

    public static final class RecognitionSpec extends GeneratedMessageLite<RecognitionSpec, RecognitionSpec.Builder> implements RecognitionSpecOrBuilder {
        public static final int AUDIO_CHANNEL_COUNT_FIELD_NUMBER = 9;
        public static final int AUDIO_ENCODING_FIELD_NUMBER = 1;
        private static final RecognitionSpec DEFAULT_INSTANCE;
        public static final int LANGUAGE_CODE_FIELD_NUMBER = 3;
        public static final int LITERATURE_TEXT_FIELD_NUMBER = 11;
        public static final int MODEL_FIELD_NUMBER = 5;
        private static volatile Parser<RecognitionSpec> PARSER = null;
        public static final int PARTIAL_RESULTS_FIELD_NUMBER = 7;
        public static final int PROFANITY_FILTER_FIELD_NUMBER = 4;
        public static final int RAW_RESULTS_FIELD_NUMBER = 10;
        public static final int SAMPLE_RATE_HERTZ_FIELD_NUMBER = 2;
        public static final int SINGLE_UTTERANCE_FIELD_NUMBER = 8;
        private int audioEncoding_;
        private long audioChannelCount_;
        private boolean literatureText_;
        private boolean partialResults_;
        private boolean profanityFilter_;
        private boolean rawResults_;
        private long sampleRateHertz_;
        private boolean singleUtterance_;
        private String languageCode_ = "";
        private String model_ = "";

        private RecognitionSpec() {
        }

        static {
            RecognitionSpec recognitionSpec = new RecognitionSpec();
            DEFAULT_INSTANCE = recognitionSpec;
            GeneratedMessageLite.registerDefaultInstance(RecognitionSpec.class, recognitionSpec);
        }

        private void clearAudioChannelCount() {
            this.audioChannelCount_ = 0;
        }

        private void clearAudioEncoding() {
            this.audioEncoding_ = 0;
        }

        private void clearLanguageCode() {
            this.languageCode_ = getDefaultInstance().getLanguageCode();
        }

        private void clearLiteratureText() {
            this.literatureText_ = false;
        }

        private void clearModel() {
            this.model_ = getDefaultInstance().getModel();
        }

        private void clearPartialResults() {
            this.partialResults_ = false;
        }

        private void clearProfanityFilter() {
            this.profanityFilter_ = false;
        }

        private void clearRawResults() {
            this.rawResults_ = false;
        }

        private void clearSampleRateHertz() {
            this.sampleRateHertz_ = 0;
        }

        private void clearSingleUtterance() {
            this.singleUtterance_ = false;
        }

        public static RecognitionSpec getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }

        public static Builder newBuilder(RecognitionSpec recognitionSpec) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(recognitionSpec);
        }

        public static RecognitionSpec parseDelimitedFrom(InputStream inputStream) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static RecognitionSpec parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static RecognitionSpec parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
        }

        public static RecognitionSpec parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistryLite);
        }

        public static RecognitionSpec parseFrom(CodedInputStream codedInputStream) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
        }

        public static RecognitionSpec parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, extensionRegistryLite);
        }

        public static RecognitionSpec parseFrom(InputStream inputStream) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static RecognitionSpec parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static RecognitionSpec parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
        }

        public static RecognitionSpec parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistryLite);
        }

        public static RecognitionSpec parseFrom(byte[] bArr) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bArr);
        }

        public static RecognitionSpec parseFrom(byte[] bArr, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bArr, extensionRegistryLite);
        }

        public static Parser<RecognitionSpec> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        private void setAudioChannelCount(long value) {
            this.audioChannelCount_ = value;
        }

        private void setAudioEncoding(AudioEncoding audioEncoding) {
            this.audioEncoding_ = audioEncoding.getNumber();
        }

        private void setAudioEncodingValue(int value) {
            this.audioEncoding_ = value;
        }

        private void setLanguageCode(String value) {
            value.getClass();
            this.languageCode_ = value;
        }

        private void setLanguageCodeBytes(ByteString value) {
            checkByteStringIsUtf8(value);
            this.languageCode_ = value.toStringUtf8();
        }

        private void setLiteratureText(boolean value) {
            this.literatureText_ = value;
        }

        private void setModel(String value) {
            value.getClass();
            this.model_ = value;
        }

        private void setModelBytes(ByteString value) {
            checkByteStringIsUtf8(value);
            this.model_ = value.toStringUtf8();
        }

        private void setPartialResults(boolean value) {
            this.partialResults_ = value;
        }

        private void setProfanityFilter(boolean value) {
            this.profanityFilter_ = value;
        }

        private void setRawResults(boolean value) {
            this.rawResults_ = value;
        }

        private void setSampleRateHertz(long value) {
            this.sampleRateHertz_ = value;
        }

        private void setSingleUtterance(boolean value) {
            this.singleUtterance_ = value;
        }

        @Override
        public final Object dynamicMethod(MethodToInvoke methodToInvoke, Object obj, Object obj2) {
            switch (methodToInvoke) {
                case NEW_MUTABLE_INSTANCE:
                    return new RecognitionSpec();
                case NEW_BUILDER:
                    return new Builder();
                case BUILD_MESSAGE_INFO:
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\n\u0000\u0000\u0001\u000b\n\u0000\u0000\u0000\u0001\f\u0002\u0002\u0003Ȉ\u0004\u0007\u0005Ȉ\u0007\u0007\b\u0007\t\u0002\n\u0007\u000b\u0007", new Object[]{"audioEncoding_", "sampleRateHertz_", "languageCode_", "profanityFilter_", "model_", "partialResults_", "singleUtterance_", "audioChannelCount_", "rawResults_", "literatureText_"});
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<RecognitionSpec> parser = PARSER;
                    if (parser == null) {
                        synchronized (RecognitionSpec.class) {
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

        @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.RecognitionSpecOrBuilder
        public long getAudioChannelCount() {
            return this.audioChannelCount_;
        }

        @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.RecognitionSpecOrBuilder
        public AudioEncoding getAudioEncoding() {
            AudioEncoding forNumber = AudioEncoding.forNumber(this.audioEncoding_);
            return forNumber == null ? AudioEncoding.UNRECOGNIZED : forNumber;
        }

        @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.RecognitionSpecOrBuilder
        public int getAudioEncodingValue() {
            return this.audioEncoding_;
        }

        @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.RecognitionSpecOrBuilder
        public String getLanguageCode() {
            return this.languageCode_;
        }

        @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.RecognitionSpecOrBuilder
        public ByteString getLanguageCodeBytes() {
            return ByteString.copyFromUtf8(this.languageCode_);
        }

        @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.RecognitionSpecOrBuilder
        public boolean getLiteratureText() {
            return this.literatureText_;
        }

        @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.RecognitionSpecOrBuilder
        public String getModel() {
            return this.model_;
        }

        @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.RecognitionSpecOrBuilder
        public ByteString getModelBytes() {
            return ByteString.copyFromUtf8(this.model_);
        }

        @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.RecognitionSpecOrBuilder
        public boolean getPartialResults() {
            return this.partialResults_;
        }

        @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.RecognitionSpecOrBuilder
        public boolean getProfanityFilter() {
            return this.profanityFilter_;
        }

        @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.RecognitionSpecOrBuilder
        public boolean getRawResults() {
            return this.rawResults_;
        }

        @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.RecognitionSpecOrBuilder
        public long getSampleRateHertz() {
            return this.sampleRateHertz_;
        }

        @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.RecognitionSpecOrBuilder
        public boolean getSingleUtterance() {
            return this.singleUtterance_;
        }

        public static final class Builder extends GeneratedMessageLite.Builder<RecognitionSpec, Builder> implements RecognitionSpecOrBuilder {
            private Builder() {
                super(RecognitionSpec.DEFAULT_INSTANCE);
            }

            public Builder clearAudioChannelCount() {
                copyOnWrite();
                ((RecognitionSpec) this.instance).clearAudioChannelCount();
                return this;
            }

            public Builder clearAudioEncoding() {
                copyOnWrite();
                ((RecognitionSpec) this.instance).clearAudioEncoding();
                return this;
            }

            public Builder clearLanguageCode() {
                copyOnWrite();
                ((RecognitionSpec) this.instance).clearLanguageCode();
                return this;
            }

            public Builder clearLiteratureText() {
                copyOnWrite();
                ((RecognitionSpec) this.instance).clearLiteratureText();
                return this;
            }

            public Builder clearModel() {
                copyOnWrite();
                ((RecognitionSpec) this.instance).clearModel();
                return this;
            }

            public Builder clearPartialResults() {
                copyOnWrite();
                ((RecognitionSpec) this.instance).clearPartialResults();
                return this;
            }

            public Builder clearProfanityFilter() {
                copyOnWrite();
                ((RecognitionSpec) this.instance).clearProfanityFilter();
                return this;
            }

            public Builder clearRawResults() {
                copyOnWrite();
                ((RecognitionSpec) this.instance).clearRawResults();
                return this;
            }

            public Builder clearSampleRateHertz() {
                copyOnWrite();
                ((RecognitionSpec) this.instance).clearSampleRateHertz();
                return this;
            }

            public Builder clearSingleUtterance() {
                copyOnWrite();
                ((RecognitionSpec) this.instance).clearSingleUtterance();
                return this;
            }

            @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.RecognitionSpecOrBuilder
            public long getAudioChannelCount() {
                return ((RecognitionSpec) this.instance).getAudioChannelCount();
            }

            @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.RecognitionSpecOrBuilder
            public AudioEncoding getAudioEncoding() {
                return ((RecognitionSpec) this.instance).getAudioEncoding();
            }

            @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.RecognitionSpecOrBuilder
            public int getAudioEncodingValue() {
                return ((RecognitionSpec) this.instance).getAudioEncodingValue();
            }

            @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.RecognitionSpecOrBuilder
            public String getLanguageCode() {
                return ((RecognitionSpec) this.instance).getLanguageCode();
            }

            @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.RecognitionSpecOrBuilder
            public ByteString getLanguageCodeBytes() {
                return ((RecognitionSpec) this.instance).getLanguageCodeBytes();
            }

            @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.RecognitionSpecOrBuilder
            public boolean getLiteratureText() {
                return ((RecognitionSpec) this.instance).getLiteratureText();
            }

            @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.RecognitionSpecOrBuilder
            public String getModel() {
                return ((RecognitionSpec) this.instance).getModel();
            }

            @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.RecognitionSpecOrBuilder
            public ByteString getModelBytes() {
                return ((RecognitionSpec) this.instance).getModelBytes();
            }

            @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.RecognitionSpecOrBuilder
            public boolean getPartialResults() {
                return ((RecognitionSpec) this.instance).getPartialResults();
            }

            @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.RecognitionSpecOrBuilder
            public boolean getProfanityFilter() {
                return ((RecognitionSpec) this.instance).getProfanityFilter();
            }

            @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.RecognitionSpecOrBuilder
            public boolean getRawResults() {
                return ((RecognitionSpec) this.instance).getRawResults();
            }

            @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.RecognitionSpecOrBuilder
            public long getSampleRateHertz() {
                return ((RecognitionSpec) this.instance).getSampleRateHertz();
            }

            @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.RecognitionSpecOrBuilder
            public boolean getSingleUtterance() {
                return ((RecognitionSpec) this.instance).getSingleUtterance();
            }

            public Builder setAudioChannelCount(long value) {
                copyOnWrite();
                ((RecognitionSpec) this.instance).setAudioChannelCount(value);
                return this;
            }

            public Builder setAudioEncoding(AudioEncoding audioEncoding) {
                copyOnWrite();
                ((RecognitionSpec) this.instance).setAudioEncoding(audioEncoding);
                return this;
            }

            public Builder setAudioEncodingValue(int i) {
                copyOnWrite();
                ((RecognitionSpec) this.instance).setAudioEncodingValue(i);
                return this;
            }

            public Builder setLanguageCode(String value) {
                copyOnWrite();
                ((RecognitionSpec) this.instance).setLanguageCode(value);
                return this;
            }

            public Builder setLanguageCodeBytes(ByteString byteString) {
                copyOnWrite();
                ((RecognitionSpec) this.instance).setLanguageCodeBytes(byteString);
                return this;
            }

            public Builder setLiteratureText(boolean value) {
                copyOnWrite();
                ((RecognitionSpec) this.instance).setLiteratureText(value);
                return this;
            }

            public Builder setModel(String value) {
                copyOnWrite();
                ((RecognitionSpec) this.instance).setModel(value);
                return this;
            }

            public Builder setModelBytes(ByteString byteString) {
                copyOnWrite();
                ((RecognitionSpec) this.instance).setModelBytes(byteString);
                return this;
            }

            public Builder setPartialResults(boolean value) {
                copyOnWrite();
                ((RecognitionSpec) this.instance).setPartialResults(value);
                return this;
            }

            public Builder setProfanityFilter(boolean value) {
                copyOnWrite();
                ((RecognitionSpec) this.instance).setProfanityFilter(value);
                return this;
            }

            public Builder setRawResults(boolean value) {
                copyOnWrite();
                ((RecognitionSpec) this.instance).setRawResults(value);
                return this;
            }

            public Builder setSampleRateHertz(long value) {
                copyOnWrite();
                ((RecognitionSpec) this.instance).setSampleRateHertz(value);
                return this;
            }

            public Builder setSingleUtterance(boolean value) {
                copyOnWrite();
                ((RecognitionSpec) this.instance).setSingleUtterance(value);
                return this;
            }
        }

        public enum AudioEncoding implements Internal.EnumLite {
            AUDIO_ENCODING_UNSPECIFIED(0),
            LINEAR16_PCM(1),
            OGG_OPUS(2),
            MP3(3),
            UNRECOGNIZED(-1);

            public static final int AUDIO_ENCODING_UNSPECIFIED_VALUE = 0;
            public static final int LINEAR16_PCM_VALUE = 1;
            public static final int MP3_VALUE = 3;
            public static final int OGG_OPUS_VALUE = 2;
            private static final Internal.EnumLiteMap<AudioEncoding> internalValueMap = new Internal.EnumLiteMap<AudioEncoding>() {
                @Override // com.google.protobuf.Internal.EnumLiteMap
                public AudioEncoding findValueByNumber(int number) {
                    return AudioEncoding.forNumber(number);
                }
            };
            private final int value;

            public static final class AudioEncodingVerifier implements Internal.EnumVerifier {
                public static final Internal.EnumVerifier INSTANCE = new AudioEncodingVerifier();

                private AudioEncodingVerifier() {
                }

                @Override // com.google.protobuf.Internal.EnumVerifier
                public boolean isInRange(int number) {
                    return AudioEncoding.forNumber(number) != null;
                }
            }

            public static Internal.EnumLiteMap<AudioEncoding> internalGetValueMap() {
                return internalValueMap;
            }

            public static Internal.EnumVerifier internalGetVerifier() {
                return AudioEncodingVerifier.INSTANCE;
            }

            @Deprecated
            public static AudioEncoding valueOf(int number) {
                return forNumber(number);
            }

            public static AudioEncoding forNumber(int number) {
                if (number == 0) {
                    return AUDIO_ENCODING_UNSPECIFIED;
                }
                if (number == 1) {
                    return LINEAR16_PCM;
                }
                if (number == 2) {
                    return OGG_OPUS;
                }
                if (number != 3) {
                    return null;
                }
                return MP3;
            }

            @Override // com.google.protobuf.Internal.EnumLite
            public final int getNumber() {
                if (this != UNRECOGNIZED) {
                    return this.value;
                }
                throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
            }

            private AudioEncoding(int value) {
                this.value = value;
            }
        }
    }

    public static final class RecognitionConfig extends GeneratedMessageLite<RecognitionConfig, RecognitionConfig.Builder> implements RecognitionConfigOrBuilder {
        public static final int FOLDER_ID_FIELD_NUMBER = 2;
        private static final RecognitionConfig DEFAULT_INSTANCE;
        private static volatile Parser<RecognitionConfig> PARSER;
        public static final int SPECIFICATION_FIELD_NUMBER = 1;
        private String folderId_ = "";
        private RecognitionSpec specification_;

        private RecognitionConfig() {
        }

        static {
            RecognitionConfig recognitionConfig = new RecognitionConfig();
            DEFAULT_INSTANCE = recognitionConfig;
            GeneratedMessageLite.registerDefaultInstance(RecognitionConfig.class, recognitionConfig);
        }

        private void clearFolderId() {
            this.folderId_ = getDefaultInstance().getFolderId();
        }

        private void clearSpecification() {
            this.specification_ = null;
        }

        public static RecognitionConfig getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        private void mergeSpecification(RecognitionSpec value) {
            value.getClass();
            RecognitionSpec recognitionSpec = this.specification_;
            if (recognitionSpec == null || recognitionSpec == RecognitionSpec.getDefaultInstance()) {
                this.specification_ = value;
            } else {
                this.specification_ = RecognitionSpec.newBuilder(this.specification_).mergeFrom(value).buildPartial();
            }
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }

        public static Builder newBuilder(RecognitionConfig recognitionConfig) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(recognitionConfig);
        }

        public static RecognitionConfig parseDelimitedFrom(InputStream inputStream) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static RecognitionConfig parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static RecognitionConfig parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
        }

        public static RecognitionConfig parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistryLite);
        }

        public static RecognitionConfig parseFrom(CodedInputStream codedInputStream) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
        }

        public static RecognitionConfig parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, extensionRegistryLite);
        }

        public static RecognitionConfig parseFrom(InputStream inputStream) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static RecognitionConfig parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static RecognitionConfig parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
        }

        public static RecognitionConfig parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistryLite);
        }

        public static RecognitionConfig parseFrom(byte[] bArr) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bArr);
        }

        public static RecognitionConfig parseFrom(byte[] bArr, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bArr, extensionRegistryLite);
        }

        public static Parser<RecognitionConfig> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        private void setFolderId(String value) {
            value.getClass();
            this.folderId_ = value;
        }

        private void setFolderIdBytes(ByteString value) {
            checkByteStringIsUtf8(value);
            this.folderId_ = value.toStringUtf8();
        }

        private void setSpecification(RecognitionSpec value) {
            value.getClass();
            this.specification_ = value;
        }

        @Override
        public final Object dynamicMethod(MethodToInvoke methodToInvoke, Object obj, Object obj2) {
            switch (methodToInvoke) {
                case NEW_MUTABLE_INSTANCE:
                    return new RecognitionConfig();
                case NEW_BUILDER:
                    return new Builder();
                case BUILD_MESSAGE_INFO:
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\t\u0002Ȉ", new Object[]{"specification_", "folderId_"});
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<RecognitionConfig> parser = PARSER;
                    if (parser == null) {
                        synchronized (RecognitionConfig.class) {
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

        @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.RecognitionConfigOrBuilder
        public String getFolderId() {
            return this.folderId_;
        }

        @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.RecognitionConfigOrBuilder
        public ByteString getFolderIdBytes() {
            return ByteString.copyFromUtf8(this.folderId_);
        }

        @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.RecognitionConfigOrBuilder
        public RecognitionSpec getSpecification() {
            RecognitionSpec recognitionSpec = this.specification_;
            return recognitionSpec == null ? RecognitionSpec.getDefaultInstance() : recognitionSpec;
        }

        @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.RecognitionConfigOrBuilder
        public boolean hasSpecification() {
            return this.specification_ != null;
        }

        public static final class Builder extends GeneratedMessageLite.Builder<RecognitionConfig, Builder> implements RecognitionConfigOrBuilder {
            private Builder() {
                super(RecognitionConfig.DEFAULT_INSTANCE);
            }

            public Builder clearFolderId() {
                copyOnWrite();
                ((RecognitionConfig) this.instance).clearFolderId();
                return this;
            }

            public Builder clearSpecification() {
                copyOnWrite();
                ((RecognitionConfig) this.instance).clearSpecification();
                return this;
            }

            @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.RecognitionConfigOrBuilder
            public String getFolderId() {
                return ((RecognitionConfig) this.instance).getFolderId();
            }

            @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.RecognitionConfigOrBuilder
            public ByteString getFolderIdBytes() {
                return ((RecognitionConfig) this.instance).getFolderIdBytes();
            }

            @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.RecognitionConfigOrBuilder
            public RecognitionSpec getSpecification() {
                return ((RecognitionConfig) this.instance).getSpecification();
            }

            @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.RecognitionConfigOrBuilder
            public boolean hasSpecification() {
                return ((RecognitionConfig) this.instance).hasSpecification();
            }

            public Builder mergeSpecification(RecognitionSpec recognitionSpec) {
                copyOnWrite();
                ((RecognitionConfig) this.instance).mergeSpecification(recognitionSpec);
                return this;
            }

            public Builder setFolderId(String value) {
                copyOnWrite();
                ((RecognitionConfig) this.instance).setFolderId(value);
                return this;
            }

            public Builder setFolderIdBytes(ByteString byteString) {
                copyOnWrite();
                ((RecognitionConfig) this.instance).setFolderIdBytes(byteString);
                return this;
            }

            public Builder setSpecification(RecognitionSpec recognitionSpec) {
                copyOnWrite();
                ((RecognitionConfig) this.instance).setSpecification(recognitionSpec);
                return this;
            }

            public Builder setSpecification(RecognitionSpec.Builder builder) {
                copyOnWrite();
                ((RecognitionConfig) this.instance).setSpecification(builder.build());
                return this;
            }
        }
    }

    public static final class RecognitionAudio extends GeneratedMessageLite<RecognitionAudio, RecognitionAudio.Builder> implements RecognitionAudioOrBuilder {
        public static final int CONTENT_FIELD_NUMBER = 1;
        private static final RecognitionAudio DEFAULT_INSTANCE;
        private static volatile Parser<RecognitionAudio> PARSER = null;
        public static final int URI_FIELD_NUMBER = 2;
        private Object audioSource_;
        private int audioSourceCase_ = 0;

        private RecognitionAudio() {
        }

        static {
            RecognitionAudio recognitionAudio = new RecognitionAudio();
            DEFAULT_INSTANCE = recognitionAudio;
            GeneratedMessageLite.registerDefaultInstance(RecognitionAudio.class, recognitionAudio);
        }

        private void clearAudioSource() {
            this.audioSourceCase_ = 0;
            this.audioSource_ = null;
        }

        private void clearContent() {
            if (this.audioSourceCase_ == 1) {
                this.audioSourceCase_ = 0;
                this.audioSource_ = null;
            }
        }

        private void clearUri() {
            if (this.audioSourceCase_ == 2) {
                this.audioSourceCase_ = 0;
                this.audioSource_ = null;
            }
        }

        public static RecognitionAudio getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }

        public static Builder newBuilder(RecognitionAudio recognitionAudio) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(recognitionAudio);
        }

        public static RecognitionAudio parseDelimitedFrom(InputStream inputStream) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static RecognitionAudio parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static RecognitionAudio parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
        }

        public static RecognitionAudio parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistryLite);
        }

        public static RecognitionAudio parseFrom(CodedInputStream codedInputStream) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
        }

        public static RecognitionAudio parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, extensionRegistryLite);
        }

        public static RecognitionAudio parseFrom(InputStream inputStream) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static RecognitionAudio parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static RecognitionAudio parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
        }

        public static RecognitionAudio parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistryLite);
        }

        public static RecognitionAudio parseFrom(byte[] bArr) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bArr);
        }

        public static RecognitionAudio parseFrom(byte[] bArr, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bArr, extensionRegistryLite);
        }

        public static Parser<RecognitionAudio> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        private void setContent(ByteString value) {
            value.getClass();
            this.audioSourceCase_ = 1;
            this.audioSource_ = value;
        }

        private void setUri(String value) {
            value.getClass();
            this.audioSourceCase_ = 2;
            this.audioSource_ = value;
        }

        private void setUriBytes(ByteString value) {
            checkByteStringIsUtf8(value);
            this.audioSource_ = value.toStringUtf8();
            this.audioSourceCase_ = 2;
        }

        @Override
        public final Object dynamicMethod(MethodToInvoke methodToInvoke, Object obj, Object obj2) {
            switch (methodToInvoke) {
                case NEW_MUTABLE_INSTANCE:
                    return new RecognitionAudio();
                case NEW_BUILDER:
                    return new Builder();
                case BUILD_MESSAGE_INFO:
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0002\u0001\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001=\u0000\u0002\u023b\u0000", new Object[]{"audioSource_", "audioSourceCase_"});
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<RecognitionAudio> parser = PARSER;
                    if (parser == null) {
                        synchronized (RecognitionAudio.class) {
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

        @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.RecognitionAudioOrBuilder
        public AudioSourceCase getAudioSourceCase() {
            return AudioSourceCase.forNumber(this.audioSourceCase_);
        }

        @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.RecognitionAudioOrBuilder
        public ByteString getContent() {
            return this.audioSourceCase_ == 1 ? (ByteString) this.audioSource_ : ByteString.EMPTY;
        }

        @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.RecognitionAudioOrBuilder
        public String getUri() {
            return this.audioSourceCase_ == 2 ? (String) this.audioSource_ : "";
        }

        @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.RecognitionAudioOrBuilder
        public ByteString getUriBytes() {
            return ByteString.copyFromUtf8(this.audioSourceCase_ == 2 ? (String) this.audioSource_ : "");
        }

        @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.RecognitionAudioOrBuilder
        public boolean hasContent() {
            return this.audioSourceCase_ == 1;
        }

        @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.RecognitionAudioOrBuilder
        public boolean hasUri() {
            return this.audioSourceCase_ == 2;
        }

        public static final class Builder extends GeneratedMessageLite.Builder<RecognitionAudio, Builder> implements RecognitionAudioOrBuilder {
            private Builder() {
                super(RecognitionAudio.DEFAULT_INSTANCE);
            }

            public Builder clearAudioSource() {
                copyOnWrite();
                ((RecognitionAudio) this.instance).clearAudioSource();
                return this;
            }

            public Builder clearContent() {
                copyOnWrite();
                ((RecognitionAudio) this.instance).clearContent();
                return this;
            }

            public Builder clearUri() {
                copyOnWrite();
                ((RecognitionAudio) this.instance).clearUri();
                return this;
            }

            @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.RecognitionAudioOrBuilder
            public AudioSourceCase getAudioSourceCase() {
                return ((RecognitionAudio) this.instance).getAudioSourceCase();
            }

            @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.RecognitionAudioOrBuilder
            public ByteString getContent() {
                return ((RecognitionAudio) this.instance).getContent();
            }

            @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.RecognitionAudioOrBuilder
            public String getUri() {
                return ((RecognitionAudio) this.instance).getUri();
            }

            @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.RecognitionAudioOrBuilder
            public ByteString getUriBytes() {
                return ((RecognitionAudio) this.instance).getUriBytes();
            }

            @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.RecognitionAudioOrBuilder
            public boolean hasContent() {
                return ((RecognitionAudio) this.instance).hasContent();
            }

            @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.RecognitionAudioOrBuilder
            public boolean hasUri() {
                return ((RecognitionAudio) this.instance).hasUri();
            }

            public Builder setContent(ByteString value) {
                copyOnWrite();
                ((RecognitionAudio) this.instance).setContent(value);
                return this;
            }

            public Builder setUri(String value) {
                copyOnWrite();
                ((RecognitionAudio) this.instance).setUri(value);
                return this;
            }

            public Builder setUriBytes(ByteString byteString) {
                copyOnWrite();
                ((RecognitionAudio) this.instance).setUriBytes(byteString);
                return this;
            }
        }

        public enum AudioSourceCase {
            CONTENT(1),
            URI(2),
            AUDIOSOURCE_NOT_SET(0);

            private final int value;

            private AudioSourceCase(int value) {
                this.value = value;
            }

            @Deprecated
            public static AudioSourceCase valueOf(int number) {
                return forNumber(number);
            }

            public static AudioSourceCase forNumber(int number) {
                if (number == 0) {
                    return AUDIOSOURCE_NOT_SET;
                }
                if (number == 1) {
                    return CONTENT;
                }
                if (number != 2) {
                    return null;
                }
                return URI;
            }

            public int getNumber() {
                return this.value;
            }
        }
    }

    public static final class StreamingRecognitionRequest extends GeneratedMessageLite<StreamingRecognitionRequest, StreamingRecognitionRequest.Builder> implements StreamingRecognitionRequestOrBuilder {
        public static final int AUDIO_CONTENT_FIELD_NUMBER = 2;
        public static final int CONFIG_FIELD_NUMBER = 1;
        private static final StreamingRecognitionRequest DEFAULT_INSTANCE;
        private static volatile Parser<StreamingRecognitionRequest> PARSER;
        private Object streamingRequest_;
        private int streamingRequestCase_ = 0;

        private StreamingRecognitionRequest() {
        }

        static {
            StreamingRecognitionRequest streamingRecognitionRequest = new StreamingRecognitionRequest();
            DEFAULT_INSTANCE = streamingRecognitionRequest;
            GeneratedMessageLite.registerDefaultInstance(StreamingRecognitionRequest.class, streamingRecognitionRequest);
        }

        private void clearAudioContent() {
            if (this.streamingRequestCase_ == 2) {
                this.streamingRequestCase_ = 0;
                this.streamingRequest_ = null;
            }
        }

        private void clearConfig() {
            if (this.streamingRequestCase_ == 1) {
                this.streamingRequestCase_ = 0;
                this.streamingRequest_ = null;
            }
        }

        private void clearStreamingRequest() {
            this.streamingRequestCase_ = 0;
            this.streamingRequest_ = null;
        }

        public static StreamingRecognitionRequest getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        private void mergeConfig(RecognitionConfig value) {
            value.getClass();
            if (this.streamingRequestCase_ != 1 || this.streamingRequest_ == RecognitionConfig.getDefaultInstance()) {
                this.streamingRequest_ = value;
            } else {
                this.streamingRequest_ = RecognitionConfig.newBuilder((RecognitionConfig) this.streamingRequest_).mergeFrom(value).buildPartial();
            }
            this.streamingRequestCase_ = 1;
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }

        public static Builder newBuilder(StreamingRecognitionRequest streamingRecognitionRequest) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(streamingRecognitionRequest);
        }

        public static StreamingRecognitionRequest parseDelimitedFrom(InputStream inputStream) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static StreamingRecognitionRequest parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static StreamingRecognitionRequest parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
        }

        public static StreamingRecognitionRequest parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistryLite);
        }

        public static StreamingRecognitionRequest parseFrom(CodedInputStream codedInputStream) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
        }

        public static StreamingRecognitionRequest parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, extensionRegistryLite);
        }

        public static StreamingRecognitionRequest parseFrom(InputStream inputStream) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static StreamingRecognitionRequest parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static StreamingRecognitionRequest parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
        }

        public static StreamingRecognitionRequest parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistryLite);
        }

        public static StreamingRecognitionRequest parseFrom(byte[] bArr) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bArr);
        }

        public static StreamingRecognitionRequest parseFrom(byte[] bArr, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bArr, extensionRegistryLite);
        }

        public static Parser<StreamingRecognitionRequest> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        private void setAudioContent(ByteString value) {
            value.getClass();
            this.streamingRequestCase_ = 2;
            this.streamingRequest_ = value;
        }

        private void setConfig(RecognitionConfig value) {
            value.getClass();
            this.streamingRequest_ = value;
            this.streamingRequestCase_ = 1;
        }

        @Override
        public final Object dynamicMethod(MethodToInvoke methodToInvoke, Object obj, Object obj2) {
            switch (methodToInvoke) {
                case NEW_MUTABLE_INSTANCE:
                    return new StreamingRecognitionRequest();
                case NEW_BUILDER:
                    return new Builder();
                case BUILD_MESSAGE_INFO:
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0002\u0001\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001<\u0000\u0002=\u0000", new Object[]{"streamingRequest_", "streamingRequestCase_", RecognitionConfig.class});
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<StreamingRecognitionRequest> parser = PARSER;
                    if (parser == null) {
                        synchronized (StreamingRecognitionRequest.class) {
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

        @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.StreamingRecognitionRequestOrBuilder
        public ByteString getAudioContent() {
            return this.streamingRequestCase_ == 2 ? (ByteString) this.streamingRequest_ : ByteString.EMPTY;
        }

        @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.StreamingRecognitionRequestOrBuilder
        public RecognitionConfig getConfig() {
            return this.streamingRequestCase_ == 1 ? (RecognitionConfig) this.streamingRequest_ : RecognitionConfig.getDefaultInstance();
        }

        @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.StreamingRecognitionRequestOrBuilder
        public StreamingRequestCase getStreamingRequestCase() {
            return StreamingRequestCase.forNumber(this.streamingRequestCase_);
        }

        @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.StreamingRecognitionRequestOrBuilder
        public boolean hasAudioContent() {
            return this.streamingRequestCase_ == 2;
        }

        @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.StreamingRecognitionRequestOrBuilder
        public boolean hasConfig() {
            return this.streamingRequestCase_ == 1;
        }

        public static final class Builder extends GeneratedMessageLite.Builder<StreamingRecognitionRequest, Builder> implements StreamingRecognitionRequestOrBuilder {
            private Builder() {
                super(StreamingRecognitionRequest.DEFAULT_INSTANCE);
            }

            public Builder clearAudioContent() {
                copyOnWrite();
                ((StreamingRecognitionRequest) this.instance).clearAudioContent();
                return this;
            }

            public Builder clearConfig() {
                copyOnWrite();
                ((StreamingRecognitionRequest) this.instance).clearConfig();
                return this;
            }

            public Builder clearStreamingRequest() {
                copyOnWrite();
                ((StreamingRecognitionRequest) this.instance).clearStreamingRequest();
                return this;
            }

            @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.StreamingRecognitionRequestOrBuilder
            public ByteString getAudioContent() {
                return ((StreamingRecognitionRequest) this.instance).getAudioContent();
            }

            @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.StreamingRecognitionRequestOrBuilder
            public RecognitionConfig getConfig() {
                return ((StreamingRecognitionRequest) this.instance).getConfig();
            }

            @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.StreamingRecognitionRequestOrBuilder
            public StreamingRequestCase getStreamingRequestCase() {
                return ((StreamingRecognitionRequest) this.instance).getStreamingRequestCase();
            }

            @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.StreamingRecognitionRequestOrBuilder
            public boolean hasAudioContent() {
                return ((StreamingRecognitionRequest) this.instance).hasAudioContent();
            }

            @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.StreamingRecognitionRequestOrBuilder
            public boolean hasConfig() {
                return ((StreamingRecognitionRequest) this.instance).hasConfig();
            }

            public Builder mergeConfig(RecognitionConfig recognitionConfig) {
                copyOnWrite();
                ((StreamingRecognitionRequest) this.instance).mergeConfig(recognitionConfig);
                return this;
            }

            public Builder setAudioContent(ByteString value) {
                copyOnWrite();
                ((StreamingRecognitionRequest) this.instance).setAudioContent(value);
                return this;
            }

            public Builder setConfig(RecognitionConfig recognitionConfig) {
                copyOnWrite();
                ((StreamingRecognitionRequest) this.instance).setConfig(recognitionConfig);
                return this;
            }

            public Builder setConfig(RecognitionConfig.Builder builder) {
                copyOnWrite();
                ((StreamingRecognitionRequest) this.instance).setConfig(builder.build());
                return this;
            }
        }

        public enum StreamingRequestCase {
            CONFIG(1),
            AUDIO_CONTENT(2),
            STREAMINGREQUEST_NOT_SET(0);

            private final int value;

            private StreamingRequestCase(int value) {
                this.value = value;
            }

            @Deprecated
            public static StreamingRequestCase valueOf(int number) {
                return forNumber(number);
            }

            public static StreamingRequestCase forNumber(int number) {
                if (number == 0) {
                    return STREAMINGREQUEST_NOT_SET;
                }
                if (number == 1) {
                    return CONFIG;
                }
                if (number != 2) {
                    return null;
                }
                return AUDIO_CONTENT;
            }

            public int getNumber() {
                return this.value;
            }
        }
    }

    public static final class LongRunningRecognitionRequest extends GeneratedMessageLite<LongRunningRecognitionRequest, LongRunningRecognitionRequest.Builder> implements LongRunningRecognitionRequestOrBuilder {
        public static final int AUDIO_FIELD_NUMBER = 2;
        public static final int CONFIG_FIELD_NUMBER = 1;
        private static final LongRunningRecognitionRequest DEFAULT_INSTANCE;
        private static volatile Parser<LongRunningRecognitionRequest> PARSER;
        private RecognitionAudio audio_;
        private RecognitionConfig config_;

        private LongRunningRecognitionRequest() {
        }

        static {
            LongRunningRecognitionRequest longRunningRecognitionRequest = new LongRunningRecognitionRequest();
            DEFAULT_INSTANCE = longRunningRecognitionRequest;
            GeneratedMessageLite.registerDefaultInstance(LongRunningRecognitionRequest.class, longRunningRecognitionRequest);
        }

        private void clearAudio() {
            this.audio_ = null;
        }

        private void clearConfig() {
            this.config_ = null;
        }

        public static LongRunningRecognitionRequest getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        private void mergeAudio(RecognitionAudio value) {
            value.getClass();
            RecognitionAudio recognitionAudio = this.audio_;
            if (recognitionAudio == null || recognitionAudio == RecognitionAudio.getDefaultInstance()) {
                this.audio_ = value;
            } else {
                this.audio_ = RecognitionAudio.newBuilder(this.audio_).mergeFrom(value).buildPartial();
            }
        }

        private void mergeConfig(RecognitionConfig value) {
            value.getClass();
            RecognitionConfig recognitionConfig = this.config_;
            if (recognitionConfig == null || recognitionConfig == RecognitionConfig.getDefaultInstance()) {
                this.config_ = value;
            } else {
                this.config_ = RecognitionConfig.newBuilder(this.config_).mergeFrom(value).buildPartial();
            }
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }

        public static Builder newBuilder(LongRunningRecognitionRequest longRunningRecognitionRequest) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(longRunningRecognitionRequest);
        }

        public static LongRunningRecognitionRequest parseDelimitedFrom(InputStream inputStream) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static LongRunningRecognitionRequest parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static LongRunningRecognitionRequest parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
        }

        public static LongRunningRecognitionRequest parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistryLite);
        }

        public static LongRunningRecognitionRequest parseFrom(CodedInputStream codedInputStream) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
        }

        public static LongRunningRecognitionRequest parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, extensionRegistryLite);
        }

        public static LongRunningRecognitionRequest parseFrom(InputStream inputStream) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static LongRunningRecognitionRequest parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static LongRunningRecognitionRequest parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
        }

        public static LongRunningRecognitionRequest parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistryLite);
        }

        public static LongRunningRecognitionRequest parseFrom(byte[] bArr) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bArr);
        }

        public static LongRunningRecognitionRequest parseFrom(byte[] bArr, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bArr, extensionRegistryLite);
        }

        public static Parser<LongRunningRecognitionRequest> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        private void setAudio(RecognitionAudio value) {
            value.getClass();
            this.audio_ = value;
        }

        private void setConfig(RecognitionConfig value) {
            value.getClass();
            this.config_ = value;
        }

        @Override
        public final Object dynamicMethod(MethodToInvoke methodToInvoke, Object obj, Object obj2) {
            switch (methodToInvoke) {
                case NEW_MUTABLE_INSTANCE:
                    return new LongRunningRecognitionRequest();
                case NEW_BUILDER:
                    return new Builder();
                case BUILD_MESSAGE_INFO:
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\t\u0002\t", new Object[]{"config_", "audio_"});
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<LongRunningRecognitionRequest> parser = PARSER;
                    if (parser == null) {
                        synchronized (LongRunningRecognitionRequest.class) {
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

        @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.LongRunningRecognitionRequestOrBuilder
        public RecognitionAudio getAudio() {
            RecognitionAudio recognitionAudio = this.audio_;
            return recognitionAudio == null ? RecognitionAudio.getDefaultInstance() : recognitionAudio;
        }

        @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.LongRunningRecognitionRequestOrBuilder
        public RecognitionConfig getConfig() {
            RecognitionConfig recognitionConfig = this.config_;
            return recognitionConfig == null ? RecognitionConfig.getDefaultInstance() : recognitionConfig;
        }

        @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.LongRunningRecognitionRequestOrBuilder
        public boolean hasAudio() {
            return this.audio_ != null;
        }

        @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.LongRunningRecognitionRequestOrBuilder
        public boolean hasConfig() {
            return this.config_ != null;
        }

        public static final class Builder extends GeneratedMessageLite.Builder<LongRunningRecognitionRequest, Builder> implements LongRunningRecognitionRequestOrBuilder {
            private Builder() {
                super(LongRunningRecognitionRequest.DEFAULT_INSTANCE);
            }

            public Builder clearAudio() {
                copyOnWrite();
                ((LongRunningRecognitionRequest) this.instance).clearAudio();
                return this;
            }

            public Builder clearConfig() {
                copyOnWrite();
                ((LongRunningRecognitionRequest) this.instance).clearConfig();
                return this;
            }

            @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.LongRunningRecognitionRequestOrBuilder
            public RecognitionAudio getAudio() {
                return ((LongRunningRecognitionRequest) this.instance).getAudio();
            }

            @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.LongRunningRecognitionRequestOrBuilder
            public RecognitionConfig getConfig() {
                return ((LongRunningRecognitionRequest) this.instance).getConfig();
            }

            @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.LongRunningRecognitionRequestOrBuilder
            public boolean hasAudio() {
                return ((LongRunningRecognitionRequest) this.instance).hasAudio();
            }

            @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.LongRunningRecognitionRequestOrBuilder
            public boolean hasConfig() {
                return ((LongRunningRecognitionRequest) this.instance).hasConfig();
            }

            public Builder mergeAudio(RecognitionAudio recognitionAudio) {
                copyOnWrite();
                ((LongRunningRecognitionRequest) this.instance).mergeAudio(recognitionAudio);
                return this;
            }

            public Builder mergeConfig(RecognitionConfig recognitionConfig) {
                copyOnWrite();
                ((LongRunningRecognitionRequest) this.instance).mergeConfig(recognitionConfig);
                return this;
            }

            public Builder setAudio(RecognitionAudio recognitionAudio) {
                copyOnWrite();
                ((LongRunningRecognitionRequest) this.instance).setAudio(recognitionAudio);
                return this;
            }

            public Builder setConfig(RecognitionConfig recognitionConfig) {
                copyOnWrite();
                ((LongRunningRecognitionRequest) this.instance).setConfig(recognitionConfig);
                return this;
            }

            public Builder setAudio(RecognitionAudio.Builder builder) {
                copyOnWrite();
                ((LongRunningRecognitionRequest) this.instance).setAudio(builder.build());
                return this;
            }

            public Builder setConfig(RecognitionConfig.Builder builder) {
                copyOnWrite();
                ((LongRunningRecognitionRequest) this.instance).setConfig(builder.build());
                return this;
            }
        }
    }

    public static final class StreamingRecognitionResponse extends GeneratedMessageLite<StreamingRecognitionResponse, StreamingRecognitionResponse.Builder> implements StreamingRecognitionResponseOrBuilder {
        public static final int CHUNKS_FIELD_NUMBER = 1;
        private static final StreamingRecognitionResponse DEFAULT_INSTANCE;
        private static volatile Parser<StreamingRecognitionResponse> PARSER;
        private Internal.ProtobufList<SpeechRecognitionChunk> chunks_ = GeneratedMessageLite.emptyProtobufList();

        private StreamingRecognitionResponse() {
        }

        static {
            StreamingRecognitionResponse streamingRecognitionResponse = new StreamingRecognitionResponse();
            DEFAULT_INSTANCE = streamingRecognitionResponse;
            GeneratedMessageLite.registerDefaultInstance(StreamingRecognitionResponse.class, streamingRecognitionResponse);
        }

        private void addAllChunks(Iterable<? extends SpeechRecognitionChunk> iterable) {
            ensureChunksIsMutable();
            AbstractMessageLite.addAll(iterable, this.chunks_);
        }

        private void addChunks(int i, SpeechRecognitionChunk speechRecognitionChunk) {
            speechRecognitionChunk.getClass();
            ensureChunksIsMutable();
            this.chunks_.add(i, speechRecognitionChunk);
        }

        private void addChunks(SpeechRecognitionChunk speechRecognitionChunk) {
            speechRecognitionChunk.getClass();
            ensureChunksIsMutable();
            this.chunks_.add(speechRecognitionChunk);
        }

        private void clearChunks() {
            this.chunks_ = GeneratedMessageLite.emptyProtobufList();
        }

        private void ensureChunksIsMutable() {
            Internal.ProtobufList<SpeechRecognitionChunk> protobufList = this.chunks_;
            if (!protobufList.isModifiable()) {
                this.chunks_ = GeneratedMessageLite.mutableCopy(protobufList);
            }
        }

        public static StreamingRecognitionResponse getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }

        public static Builder newBuilder(StreamingRecognitionResponse streamingRecognitionResponse) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(streamingRecognitionResponse);
        }

        public static StreamingRecognitionResponse parseDelimitedFrom(InputStream inputStream) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static StreamingRecognitionResponse parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static StreamingRecognitionResponse parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
        }

        public static StreamingRecognitionResponse parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistryLite);
        }

        public static StreamingRecognitionResponse parseFrom(CodedInputStream codedInputStream) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
        }

        public static StreamingRecognitionResponse parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, extensionRegistryLite);
        }

        public static StreamingRecognitionResponse parseFrom(InputStream inputStream) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static StreamingRecognitionResponse parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static StreamingRecognitionResponse parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
        }

        public static StreamingRecognitionResponse parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistryLite);
        }

        public static StreamingRecognitionResponse parseFrom(byte[] bArr) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bArr);
        }

        public static StreamingRecognitionResponse parseFrom(byte[] bArr, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bArr, extensionRegistryLite);
        }

        public static Parser<StreamingRecognitionResponse> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        private void removeChunks(int i) {
            ensureChunksIsMutable();
            this.chunks_.remove(i);
        }

        private void setChunks(int i, SpeechRecognitionChunk speechRecognitionChunk) {
            speechRecognitionChunk.getClass();
            ensureChunksIsMutable();
            this.chunks_.set(i, speechRecognitionChunk);
        }

        @Override
        public final Object dynamicMethod(MethodToInvoke methodToInvoke, Object obj, Object obj2) {
            switch (methodToInvoke) {
                case NEW_MUTABLE_INSTANCE:
                    return new StreamingRecognitionResponse();
                case NEW_BUILDER:
                    return new Builder();
                case BUILD_MESSAGE_INFO:
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0001\u0000\u0001\u001b", new Object[]{"chunks_", SpeechRecognitionChunk.class});
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<StreamingRecognitionResponse> parser = PARSER;
                    if (parser == null) {
                        synchronized (StreamingRecognitionResponse.class) {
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

        @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.StreamingRecognitionResponseOrBuilder
        public SpeechRecognitionChunk getChunks(int i) {
            return this.chunks_.get(i);
        }

        @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.StreamingRecognitionResponseOrBuilder
        public int getChunksCount() {
            return this.chunks_.size();
        }

        @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.StreamingRecognitionResponseOrBuilder
        public List<SpeechRecognitionChunk> getChunksList() {
            return this.chunks_;
        }

        public SpeechRecognitionChunkOrBuilder getChunksOrBuilder(int i) {
            return this.chunks_.get(i);
        }

        public List<? extends SpeechRecognitionChunkOrBuilder> getChunksOrBuilderList() {
            return this.chunks_;
        }

        public static final class Builder extends GeneratedMessageLite.Builder<StreamingRecognitionResponse, Builder> implements StreamingRecognitionResponseOrBuilder {
            private Builder() {
                super(StreamingRecognitionResponse.DEFAULT_INSTANCE);
            }

            public Builder addAllChunks(Iterable<? extends SpeechRecognitionChunk> iterable) {
                copyOnWrite();
                ((StreamingRecognitionResponse) this.instance).addAllChunks(iterable);
                return this;
            }

            public Builder addChunks(int i, SpeechRecognitionChunk.Builder builder) {
                copyOnWrite();
                ((StreamingRecognitionResponse) this.instance).addChunks(i, builder.build());
                return this;
            }

            public Builder clearChunks() {
                copyOnWrite();
                ((StreamingRecognitionResponse) this.instance).clearChunks();
                return this;
            }

            public Builder removeChunks(int i) {
                copyOnWrite();
                ((StreamingRecognitionResponse) this.instance).removeChunks(i);
                return this;
            }

            public Builder setChunks(int i, SpeechRecognitionChunk.Builder builder) {
                copyOnWrite();
                ((StreamingRecognitionResponse) this.instance).setChunks(i, builder.build());
                return this;
            }

            @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.StreamingRecognitionResponseOrBuilder
            public SpeechRecognitionChunk getChunks(int i) {
                return ((StreamingRecognitionResponse) this.instance).getChunks(i);
            }

            @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.StreamingRecognitionResponseOrBuilder
            public int getChunksCount() {
                return ((StreamingRecognitionResponse) this.instance).getChunksCount();
            }

            @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.StreamingRecognitionResponseOrBuilder
            public List<SpeechRecognitionChunk> getChunksList() {
                return Collections.unmodifiableList(((StreamingRecognitionResponse) this.instance).getChunksList());
            }

            public Builder addChunks(int i, SpeechRecognitionChunk speechRecognitionChunk) {
                copyOnWrite();
                ((StreamingRecognitionResponse) this.instance).addChunks(i, speechRecognitionChunk);
                return this;
            }

            public Builder setChunks(int i, SpeechRecognitionChunk speechRecognitionChunk) {
                copyOnWrite();
                ((StreamingRecognitionResponse) this.instance).setChunks(i, speechRecognitionChunk);
                return this;
            }

            public Builder addChunks(SpeechRecognitionChunk.Builder builder) {
                copyOnWrite();
                ((StreamingRecognitionResponse) this.instance).addChunks(builder.build());
                return this;
            }

            public Builder addChunks(SpeechRecognitionChunk speechRecognitionChunk) {
                copyOnWrite();
                ((StreamingRecognitionResponse) this.instance).addChunks(speechRecognitionChunk);
                return this;
            }
        }
    }

    public static final class LongRunningRecognitionResponse extends GeneratedMessageLite<LongRunningRecognitionResponse, LongRunningRecognitionResponse.Builder> implements LongRunningRecognitionResponseOrBuilder {
        public static final int CHUNKS_FIELD_NUMBER = 1;
        private static final LongRunningRecognitionResponse DEFAULT_INSTANCE;
        private static volatile Parser<LongRunningRecognitionResponse> PARSER;
        private Internal.ProtobufList<SpeechRecognitionResult> chunks_ = GeneratedMessageLite.emptyProtobufList();

        private LongRunningRecognitionResponse() {
        }

        static {
            LongRunningRecognitionResponse longRunningRecognitionResponse = new LongRunningRecognitionResponse();
            DEFAULT_INSTANCE = longRunningRecognitionResponse;
            GeneratedMessageLite.registerDefaultInstance(LongRunningRecognitionResponse.class, longRunningRecognitionResponse);
        }

        private void addAllChunks(Iterable<? extends SpeechRecognitionResult> iterable) {
            ensureChunksIsMutable();
            AbstractMessageLite.addAll(iterable, this.chunks_);
        }

        private void addChunks(int i, SpeechRecognitionResult speechRecognitionResult) {
            speechRecognitionResult.getClass();
            ensureChunksIsMutable();
            this.chunks_.add(i, speechRecognitionResult);
        }

        private void addChunks(SpeechRecognitionResult speechRecognitionResult) {
            speechRecognitionResult.getClass();
            ensureChunksIsMutable();
            this.chunks_.add(speechRecognitionResult);
        }

        private void clearChunks() {
            this.chunks_ = GeneratedMessageLite.emptyProtobufList();
        }

        private void ensureChunksIsMutable() {
            Internal.ProtobufList<SpeechRecognitionResult> protobufList = this.chunks_;
            if (!protobufList.isModifiable()) {
                this.chunks_ = GeneratedMessageLite.mutableCopy(protobufList);
            }
        }

        public static LongRunningRecognitionResponse getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }

        public static Builder newBuilder(LongRunningRecognitionResponse longRunningRecognitionResponse) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(longRunningRecognitionResponse);
        }

        public static LongRunningRecognitionResponse parseDelimitedFrom(InputStream inputStream) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static LongRunningRecognitionResponse parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static LongRunningRecognitionResponse parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
        }

        public static LongRunningRecognitionResponse parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistryLite);
        }

        public static LongRunningRecognitionResponse parseFrom(CodedInputStream codedInputStream) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
        }

        public static LongRunningRecognitionResponse parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, extensionRegistryLite);
        }

        public static LongRunningRecognitionResponse parseFrom(InputStream inputStream) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static LongRunningRecognitionResponse parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static LongRunningRecognitionResponse parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
        }

        public static LongRunningRecognitionResponse parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistryLite);
        }

        public static LongRunningRecognitionResponse parseFrom(byte[] bArr) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bArr);
        }

        public static LongRunningRecognitionResponse parseFrom(byte[] bArr, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bArr, extensionRegistryLite);
        }

        public static Parser<LongRunningRecognitionResponse> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        private void removeChunks(int i) {
            ensureChunksIsMutable();
            this.chunks_.remove(i);
        }

        private void setChunks(int i, SpeechRecognitionResult speechRecognitionResult) {
            speechRecognitionResult.getClass();
            ensureChunksIsMutable();
            this.chunks_.set(i, speechRecognitionResult);
        }

        @Override
        public final Object dynamicMethod(MethodToInvoke methodToInvoke, Object obj, Object obj2) {
            switch (methodToInvoke) {
                case NEW_MUTABLE_INSTANCE:
                    return new LongRunningRecognitionResponse();
                case NEW_BUILDER:
                    return new Builder();
                case BUILD_MESSAGE_INFO:
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0001\u0000\u0001\u001b", new Object[]{"chunks_", SpeechRecognitionResult.class});
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<LongRunningRecognitionResponse> parser = PARSER;
                    if (parser == null) {
                        synchronized (LongRunningRecognitionResponse.class) {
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

        @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.LongRunningRecognitionResponseOrBuilder
        public SpeechRecognitionResult getChunks(int i) {
            return this.chunks_.get(i);
        }

        @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.LongRunningRecognitionResponseOrBuilder
        public int getChunksCount() {
            return this.chunks_.size();
        }

        @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.LongRunningRecognitionResponseOrBuilder
        public List<SpeechRecognitionResult> getChunksList() {
            return this.chunks_;
        }

        public SpeechRecognitionResultOrBuilder getChunksOrBuilder(int i) {
            return this.chunks_.get(i);
        }

        public List<? extends SpeechRecognitionResultOrBuilder> getChunksOrBuilderList() {
            return this.chunks_;
        }

        public static final class Builder extends GeneratedMessageLite.Builder<LongRunningRecognitionResponse, Builder> implements LongRunningRecognitionResponseOrBuilder {
            private Builder() {
                super(LongRunningRecognitionResponse.DEFAULT_INSTANCE);
            }

            public Builder addAllChunks(Iterable<? extends SpeechRecognitionResult> iterable) {
                copyOnWrite();
                ((LongRunningRecognitionResponse) this.instance).addAllChunks(iterable);
                return this;
            }

            public Builder addChunks(int i, SpeechRecognitionResult.Builder builder) {
                copyOnWrite();
                ((LongRunningRecognitionResponse) this.instance).addChunks(i, builder.build());
                return this;
            }

            public Builder clearChunks() {
                copyOnWrite();
                ((LongRunningRecognitionResponse) this.instance).clearChunks();
                return this;
            }

            public Builder removeChunks(int i) {
                copyOnWrite();
                ((LongRunningRecognitionResponse) this.instance).removeChunks(i);
                return this;
            }

            public Builder setChunks(int i, SpeechRecognitionResult.Builder builder) {
                copyOnWrite();
                ((LongRunningRecognitionResponse) this.instance).setChunks(i, builder.build());
                return this;
            }

            @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.LongRunningRecognitionResponseOrBuilder
            public SpeechRecognitionResult getChunks(int i) {
                return ((LongRunningRecognitionResponse) this.instance).getChunks(i);
            }

            @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.LongRunningRecognitionResponseOrBuilder
            public int getChunksCount() {
                return ((LongRunningRecognitionResponse) this.instance).getChunksCount();
            }

            @Override // yandex.cloud.api.ai.stt.v2.SttServiceOuterClass.LongRunningRecognitionResponseOrBuilder
            public List<SpeechRecognitionResult> getChunksList() {
                return Collections.unmodifiableList(((LongRunningRecognitionResponse) this.instance).getChunksList());
            }

            public Builder addChunks(int i, SpeechRecognitionResult speechRecognitionResult) {
                copyOnWrite();
                ((LongRunningRecognitionResponse) this.instance).addChunks(i, speechRecognitionResult);
                return this;
            }

            public Builder setChunks(int i, SpeechRecognitionResult speechRecognitionResult) {
                copyOnWrite();
                ((LongRunningRecognitionResponse) this.instance).setChunks(i, speechRecognitionResult);
                return this;
            }

            public Builder addChunks(SpeechRecognitionResult.Builder builder) {
                copyOnWrite();
                ((LongRunningRecognitionResponse) this.instance).addChunks(builder.build());
                return this;
            }

            public Builder addChunks(SpeechRecognitionResult speechRecognitionResult) {
                copyOnWrite();
                ((LongRunningRecognitionResponse) this.instance).addChunks(speechRecognitionResult);
                return this;
            }
        }
    }

    public interface WordInfoOrBuilder extends MessageLiteOrBuilder {
        float getConfidence();

        Duration getEndTime();

        Duration getStartTime();

        String getWord();

        ByteString getWordBytes();

        boolean hasEndTime();

        boolean hasStartTime();
    }

    public interface SpeechRecognitionAlternativeOrBuilder extends MessageLiteOrBuilder {
        float getConfidence();

        String getText();

        ByteString getTextBytes();

        WordInfo getWords(int i);

        int getWordsCount();

        List<WordInfo> getWordsList();
    }

    public interface SpeechRecognitionResultOrBuilder extends MessageLiteOrBuilder {
        SpeechRecognitionAlternative getAlternatives(int i);

        int getAlternativesCount();

        List<SpeechRecognitionAlternative> getAlternativesList();

        long getChannelTag();
    }

    public interface SpeechRecognitionChunkOrBuilder extends MessageLiteOrBuilder {
        SpeechRecognitionAlternative getAlternatives(int i);

        int getAlternativesCount();

        List<SpeechRecognitionAlternative> getAlternativesList();

        boolean getEndOfUtterance();

        boolean getFinal();
    }

    public interface RecognitionSpecOrBuilder extends MessageLiteOrBuilder {
        long getAudioChannelCount();

        RecognitionSpec.AudioEncoding getAudioEncoding();

        int getAudioEncodingValue();

        String getLanguageCode();

        ByteString getLanguageCodeBytes();

        boolean getLiteratureText();

        String getModel();

        ByteString getModelBytes();

        boolean getPartialResults();

        boolean getProfanityFilter();

        boolean getRawResults();

        long getSampleRateHertz();

        boolean getSingleUtterance();
    }

    public interface RecognitionConfigOrBuilder extends MessageLiteOrBuilder {
        String getFolderId();

        ByteString getFolderIdBytes();

        RecognitionSpec getSpecification();

        boolean hasSpecification();
    }

    public interface RecognitionAudioOrBuilder extends MessageLiteOrBuilder {
        RecognitionAudio.AudioSourceCase getAudioSourceCase();

        ByteString getContent();

        String getUri();

        ByteString getUriBytes();

        boolean hasContent();

        boolean hasUri();
    }

    public interface StreamingRecognitionRequestOrBuilder extends MessageLiteOrBuilder {
        ByteString getAudioContent();

        RecognitionConfig getConfig();

        StreamingRecognitionRequest.StreamingRequestCase getStreamingRequestCase();

        boolean hasAudioContent();

        boolean hasConfig();
    }

    public interface LongRunningRecognitionResponseOrBuilder extends MessageLiteOrBuilder {
        SpeechRecognitionResult getChunks(int i);

        int getChunksCount();

        List<SpeechRecognitionResult> getChunksList();
    }

    public interface LongRunningRecognitionRequestOrBuilder extends MessageLiteOrBuilder {
        RecognitionAudio getAudio();

        RecognitionConfig getConfig();

        boolean hasAudio();

        boolean hasConfig();
    }

    public interface StreamingRecognitionResponseOrBuilder extends MessageLiteOrBuilder {
        SpeechRecognitionChunk getChunks(int i);

        int getChunksCount();

        List<SpeechRecognitionChunk> getChunksList();
    }
}
