/*
 * audiator.c - libaudiator, the native boost engine of the app.
 *
 * naBoost() decodes an audio file (or the audio track of a video), resamples
 * it to float planar at the requested rate and channel count, multiplies every
 * sample by a boost factor with a hard ceiling (opt, 1 = full scale) and
 * encodes the result to MP3 (libmp3lame). Progress and interruption go through
 * the static fields _PROGRESS and _INTERRUPT_JAVA of box.media.audiator.jni._INDEX_JNI.
 * Built against FFmpeg 5.1 (libavformat, libavcodec, libswresample, libavutil).
 *
 * Result: 0 ok, 1 interrupted, -1 input unreadable, -2 no audio stream,
 * -3 decoder cannot be opened, -4 output or encoder error.
 */
#include <jni.h>
#include <stdio.h>
#include <libavformat/avformat.h>
#include <libavcodec/avcodec.h>
#include <libswresample/swresample.h>
#include <libavutil/audio_fifo.h>
#include <libavutil/channel_layout.h>

typedef struct {
    JNIEnv *env;
    jclass cls;
    jfieldID fid_progress, fid_interrupt;
    AVFormatContext *ifmt, *ofmt;
    AVCodecContext *dec, *enc;
    SwrContext *swr;
    AVAudioFifo *fifo;
    AVPacket *pkt, *opkt;
    AVFrame *frame, *eframe;
    uint8_t *buf[2];                /* resampled planes (one allocation) */
    int buf_cap, astream, rate, channels, progress;
    int in_fmt, in_rate, in_ch;     /* input format the resampler was set up for */
    double boost, opt;
    int64_t pts, queued, limit, total;
} Boost;

static void set_progress(Boost *b, int p)
{
    if (p > 100)
        p = 100;
    if (b->fid_progress && p != b->progress)
        (*b->env)->SetStaticIntField(b->env, b->cls, b->fid_progress, p);
    b->progress = p;
}

static int open_input(Boost *b, const char *path)
{
    const AVCodec *codec = NULL;
    AVStream *st;

    if (!path || avformat_open_input(&b->ifmt, path, NULL, NULL) < 0
            || avformat_find_stream_info(b->ifmt, NULL) < 0)
        return -1;
    b->astream = av_find_best_stream(b->ifmt, AVMEDIA_TYPE_AUDIO, -1, -1, &codec, 0);
    if (b->astream < 0)
        return b->astream == AVERROR_DECODER_NOT_FOUND ? -3 : -2;
    st = b->ifmt->streams[b->astream];
    if (!(b->dec = avcodec_alloc_context3(codec))
            || avcodec_parameters_to_context(b->dec, st->codecpar) < 0)
        return -3;
    b->dec->pkt_timebase = st->time_base;
    if (avcodec_open2(b->dec, codec, NULL) < 0)
        return -3;
    /* length of the output in samples, for the progress */
    if (st->duration != AV_NOPTS_VALUE)
        b->total = av_rescale_q(st->duration, st->time_base, (AVRational){1, b->rate});
    else if (b->ifmt->duration != AV_NOPTS_VALUE)
        b->total = av_rescale(b->ifmt->duration, b->rate, AV_TIME_BASE);
    return 0;
}

static int open_output(Boost *b, const char *path, int bitRate)
{
    const AVCodec *codec = avcodec_find_encoder_by_name("libmp3lame");
    AVStream *st;

    if (!codec)
        codec = avcodec_find_encoder(AV_CODEC_ID_MP3);
    if (!path || !codec || b->channels < 1 || b->channels > 2)
        return -4;
    if (avformat_alloc_output_context2(&b->ofmt, NULL, "mp3", path) < 0)
        return -4;
    if (!(st = avformat_new_stream(b->ofmt, NULL)) || !(b->enc = avcodec_alloc_context3(codec)))
        return -4;
    b->enc->sample_fmt = AV_SAMPLE_FMT_FLTP;
    b->enc->sample_rate = b->rate;
    b->enc->bit_rate = bitRate;
    b->enc->time_base = (AVRational){1, b->rate};
    av_channel_layout_default(&b->enc->ch_layout, b->channels);
    if (avcodec_open2(b->enc, codec, NULL) < 0
            || avcodec_parameters_from_context(st->codecpar, b->enc) < 0)
        return -4;
    st->time_base = b->enc->time_base;
    if (!(b->fifo = av_audio_fifo_alloc(AV_SAMPLE_FMT_FLTP, b->channels, 4096)))
        return -4;
    /* the encoder frame, reused for every call */
    b->eframe->nb_samples = b->enc->frame_size > 0 ? b->enc->frame_size : 1152;
    b->eframe->format = AV_SAMPLE_FMT_FLTP;
    b->eframe->sample_rate = b->rate;
    av_channel_layout_copy(&b->eframe->ch_layout, &b->enc->ch_layout);
    if (av_frame_get_buffer(b->eframe, 0) < 0)
        return -4;
    if (avio_open(&b->ofmt->pb, path, AVIO_FLAG_WRITE) < 0
            || avformat_write_header(b->ofmt, NULL) < 0)
        return -4;
    return 0;
}

/* Send one frame (NULL = flush) to the encoder and write what comes out. */
static int encode(Boost *b, AVFrame *f)
{
    AVStream *st = b->ofmt->streams[0];
    int ret = avcodec_send_frame(b->enc, f);

    if (ret < 0)
        return -4;
    while ((ret = avcodec_receive_packet(b->enc, b->opkt)) >= 0) {
        av_packet_rescale_ts(b->opkt, b->enc->time_base, st->time_base);
        b->opkt->stream_index = 0;
        if (av_interleaved_write_frame(b->ofmt, b->opkt) < 0)
            return -4;
    }
    return (ret == AVERROR(EAGAIN) || ret == AVERROR_EOF) ? 0 : -4;
}

/* Encode full frames from the FIFO; with final also the last partial one. */
static int drain_fifo(Boost *b, int final)
{
    AVFrame *f = b->eframe;
    int fs = b->enc->frame_size > 0 ? b->enc->frame_size : 1152;
    int n;

    while ((n = av_audio_fifo_size(b->fifo)) >= fs || (final && n > 0)) {
        if (n > fs)
            n = fs;
        if (av_frame_make_writable(f) < 0)
            return -4;
        f->nb_samples = fs;
        if (n < fs) {
            if (b->enc->codec->capabilities & AV_CODEC_CAP_SMALL_LAST_FRAME)
                f->nb_samples = n;
            else
                av_samples_set_silence(f->data, n, fs - n, b->channels, AV_SAMPLE_FMT_FLTP);
        }
        if (av_audio_fifo_read(b->fifo, (void **)f->data, n) < n)
            return -4;
        f->pts = b->pts;
        b->pts += f->nb_samples;
        if (encode(b, f) < 0)
            return -4;
        if (b->total > 0)
            set_progress(b, (int)(b->pts * 100 / b->total));
    }
    return 0;
}

/* Resample n input samples (in NULL = flush), boost, clamp and queue them. */
static int push_samples(Boost *b, const uint8_t **in, int n)
{
    int need = swr_get_out_samples(b->swr, n), got, c, i;
    float lim = (float)b->opt;

    if (need <= 0)
        return 0;
    if (need > b->buf_cap) {
        av_freep(&b->buf[0]);
        if (av_samples_alloc(b->buf, NULL, b->channels, need, AV_SAMPLE_FMT_FLTP, 0) < 0)
            return -4;
        b->buf_cap = need;
    }
    if ((got = swr_convert(b->swr, b->buf, need, in, n)) < 0)
        return -4;
    if (b->limit > 0 && got > b->limit - b->queued)
        got = (int)(b->limit - b->queued);
    for (c = 0; c < b->channels; c++) {
        float *s = (float *)b->buf[c];
        for (i = 0; i < got; i++) {
            float v = s[i] * (float)b->boost;
            s[i] = v > lim ? lim : v < -lim ? -lim : v;
        }
    }
    if (got > 0 && av_audio_fifo_write(b->fifo, (void **)b->buf, got) < got)
        return -4;
    b->queued += got;
    return drain_fifo(b, 0);
}

static int process_frame(Boost *b, AVFrame *fr)
{
    if (!b->swr) {
        AVChannelLayout in = {0}, out = {0};
        int ret;

        if (fr->ch_layout.order == AV_CHANNEL_ORDER_UNSPEC)
            av_channel_layout_default(&in, fr->ch_layout.nb_channels);
        else if (av_channel_layout_copy(&in, &fr->ch_layout) < 0)
            return -4;
        av_channel_layout_default(&out, b->channels);
        ret = swr_alloc_set_opts2(&b->swr, &out, AV_SAMPLE_FMT_FLTP, b->rate,
                                  &in, fr->format, fr->sample_rate, 0, NULL);
        /* a mono input plays at full level on both output channels, and a stereo input's
           two channels are averaged into a mono output */
        if (ret >= 0 && in.nb_channels == 1 && b->channels == 2) {
            double full[2] = {1.0, 1.0};
            ret = swr_set_matrix(b->swr, full, 1);
        } else if (ret >= 0 && in.nb_channels == 2 && b->channels == 1) {
            double half[2] = {0.5, 0.5};
            ret = swr_set_matrix(b->swr, half, 2);
        }
        av_channel_layout_uninit(&in);
        av_channel_layout_uninit(&out);
        if (ret < 0 || swr_init(b->swr) < 0)
            return -4;
        b->in_fmt = fr->format;
        b->in_rate = fr->sample_rate;
        b->in_ch = fr->ch_layout.nb_channels;
    }
    /* the resampler is set up for the first frame's format: skip odd frames */
    if (fr->format != b->in_fmt || fr->sample_rate != b->in_rate || fr->ch_layout.nb_channels != b->in_ch)
        return 0;
    return push_samples(b, (const uint8_t **)fr->extended_data, fr->nb_samples);
}

/* Send a packet (NULL = flush) to the decoder and process its frames. */
static int decode(Boost *b, AVPacket *p)
{
    int ret;

    if (avcodec_send_packet(b->dec, p) < 0 && p)
        return 0;                   /* damaged packet: skip it */
    while (avcodec_receive_frame(b->dec, b->frame) >= 0) {
        ret = process_frame(b, b->frame);
        av_frame_unref(b->frame);
        if (ret < 0)
            return ret;
        if (b->limit > 0 && b->queued >= b->limit)
            break;
    }
    return 0;
}

static int run(Boost *b)
{
    while (av_read_frame(b->ifmt, b->pkt) >= 0) {
        int ret = 0;

        if (b->pkt->stream_index == b->astream)
            ret = decode(b, b->pkt);
        av_packet_unref(b->pkt);
        if (ret < 0)
            return ret;
        if (b->fid_interrupt && (*b->env)->GetStaticIntField(b->env, b->cls, b->fid_interrupt) > 0)
            return 1;                   /* the Java side clears _INTERRUPT_JAVA */
        if (b->limit > 0 && b->queued >= b->limit)
            break;
    }
    /* flush decoder, resampler, FIFO and encoder (nothing passes the preview limit) */
    if (decode(b, NULL) < 0 || (b->swr && push_samples(b, NULL, 0) < 0)
            || drain_fifo(b, 1) < 0 || encode(b, NULL) < 0 || av_write_trailer(b->ofmt) < 0)
        return -4;
    set_progress(b, 100);
    return 0;
}

static void cleanup(Boost *b)
{
    avformat_close_input(&b->ifmt);
    avcodec_free_context(&b->dec);
    avcodec_free_context(&b->enc);
    if (b->ofmt) {
        avio_closep(&b->ofmt->pb);
        avformat_free_context(b->ofmt);
    }
    swr_free(&b->swr);
    if (b->fifo)
        av_audio_fifo_free(b->fifo);
    av_packet_free(&b->pkt);
    av_packet_free(&b->opkt);
    av_frame_free(&b->frame);
    av_frame_free(&b->eframe);
    av_freep(&b->buf[0]);
}

static jfieldID field(JNIEnv *env, jclass cls, const char *name)
{
    jfieldID id = (*env)->GetStaticFieldID(env, cls, name, "I");

    if ((*env)->ExceptionCheck(env))
        (*env)->ExceptionClear(env);
    return id;
}

static void release(JNIEnv *env, jstring js, const char *s)
{
    if (s)
        (*env)->ReleaseStringUTFChars(env, js, s);
}

JNIEXPORT jint JNICALL Java_box_media_audiator_jni__1INDEX_1JNI_naBoost(JNIEnv *env, jclass cls,
        jstring jin, jstring jout, jdouble boost, jint bitRate, jint sampleRate, jint channels,
        jint durationSeconds, jdouble opt, jstring jlog)
{
    const char *in = jin ? (*env)->GetStringUTFChars(env, jin, NULL) : NULL;
    const char *out = jout ? (*env)->GetStringUTFChars(env, jout, NULL) : NULL;
    const char *log = jlog ? (*env)->GetStringUTFChars(env, jlog, NULL) : NULL;
    Boost b = {0};
    int res, created = 0;
    FILE *f;

    b.env = env;
    b.cls = cls;
    b.fid_progress = field(env, cls, "_PROGRESS");
    b.fid_interrupt = field(env, cls, "_INTERRUPT_JAVA");
    b.rate = sampleRate;
    b.channels = channels;
    b.boost = boost;
    b.opt = opt > 0 ? opt : 1.0;
    b.progress = -1;
    set_progress(&b, 0);
    if (!(b.pkt = av_packet_alloc()) || !(b.opkt = av_packet_alloc())
            || !(b.frame = av_frame_alloc()) || !(b.eframe = av_frame_alloc()))
        res = -4;
    else if ((res = open_input(&b, in)) == 0) {
        if (durationSeconds > 0)
            b.total = b.limit = (int64_t)durationSeconds * sampleRate;
        res = open_output(&b, out, bitRate);
        created = b.ofmt && b.ofmt->pb;
        if (res == 0)
            res = run(&b);
    }
    cleanup(&b);
    if (res != 0 && created)
        remove(out);

    if (log && (f = fopen(log, "a"))) {
        fprintf(f, "in=%s out=%s boost=%g br=%d sr=%d ch=%d dur=%d opt=%g res=%d\n",
                in ? in : "(null)", out ? out : "(null)", boost, bitRate, sampleRate,
                channels, durationSeconds, opt, res);
        fclose(f);
    }
    release(env, jin, in);
    release(env, jout, out);
    release(env, jlog, log);
    return res;
}
