/*
 * Stand-in for ExoPlayer r1.5 (com.google.android.exoplayer), which is not served on Maven Central.
 * Only the members that the app calls are here, written from the callers.
 */
package com.google.android.exoplayer.extractor.mp4;

import com.google.android.exoplayer.C;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.extractor.Extractor;
import com.google.android.exoplayer.util.MimeTypes;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the tracks of an MP4 (ISO base media) file from its moov box: each trak's type, timescale,
 * duration, first sample description, and its sample table built from stsz, stco/co64, stsc,
 * stts, ctts and stss.
 */
public final class Mp4Extractor implements Extractor {

    private static final int MOOV = 0x6d6f6f76, TRAK = 0x7472616b, MDIA = 0x6d646961, MINF = 0x6d696e66,
            STBL = 0x7374626c, TKHD = 0x746b6864, MDHD = 0x6d646864, HDLR = 0x68646c72, STSD = 0x73747364,
            STTS = 0x73747473, CTTS = 0x63747473, STSS = 0x73747373, STSZ = 0x7374737a, STSC = 0x73747363,
            STCO = 0x7374636f, CO64 = 0x636f3634, FTYP = 0x66747970;

    private Mp4Track[] tracks = new Mp4Track[0];

    /** A track and its sample table. */
    private static final class Mp4Track {
        public final Track track;
        public final TrackSampleTable sampleTable;

        Mp4Track(Track track, TrackSampleTable sampleTable) {
            this.track = track;
            this.sampleTable = sampleTable;
        }
    }

    @Override
    public boolean sniff(byte[] data) {
        return data.length >= 8 && (ByteBuffer.wrap(data).getInt(4) == FTYP || findBox(ByteBuffer.wrap(data), MOOV) != null);
    }

    /**
     * Unlike the library, which parses incrementally from an ExtractorInput and pushes samples to
     * track outputs, this stub parses only the moov box of a fully loaded byte array and keeps the
     * sample tables for lookup, so fragmented files with moof boxes are not read.
     */
    @Override
    public void read(byte[] data) throws IOException {
        ByteBuffer moov = findBox(ByteBuffer.wrap(data), MOOV);
        if (moov == null) {
            throw new IOException("No moov box");
        }
        List<Mp4Track> parsed = new ArrayList<>();
        for (ByteBuffer trak : findBoxes(moov, TRAK)) {
            Mp4Track track = parseTrak(trak);
            // Tracks lacking tkhd, mdia, mdhd, hdlr or stbl are dropped. The library also drops
            // tracks whose handler type it does not support, but this stub keeps tracks of any
            // handler type.
            if (track != null) {
                parsed.add(track);
            }
        }
        tracks = parsed.toArray(new Mp4Track[0]);
    }

    private static Mp4Track parseTrak(ByteBuffer trak) {
        ByteBuffer tkhd = findBox(trak, TKHD);
        ByteBuffer mdia = findBox(trak, MDIA);
        if (tkhd == null || mdia == null) {
            return null;
        }
        int id = tkhd.getInt(tkhd.get(0) == 1 ? 20 : 12);
        ByteBuffer mdhd = findBox(mdia, MDHD);
        ByteBuffer hdlr = findBox(mdia, HDLR);
        ByteBuffer stbl = findBox(findBox(mdia, MINF), STBL);
        if (mdhd == null || hdlr == null || stbl == null) {
            return null;
        }
        long timescale;
        long duration;
        if (mdhd.get(0) == 1) {
            timescale = mdhd.getInt(20) & 0xffffffffL;
            duration = mdhd.getLong(24);
        } else {
            timescale = mdhd.getInt(12) & 0xffffffffL;
            duration = mdhd.getInt(16) & 0xffffffffL;
        }
        int type = hdlr.getInt(8);
        long durationUs = duration * 1000000L / timescale;

        TrackSampleTable table = parseStbl(stbl, timescale);
        ByteBuffer stsd = findBox(stbl, STSD);
        String mimeType = null;
        int width = MediaFormat.NO_VALUE;
        int height = MediaFormat.NO_VALUE;
        if (stsd != null && stsd.getInt(4) > 0) {
            int codec = stsd.getInt(12);
            // Only these sample entry codes get a MIME type, and any other codec leaves it null,
            // whereas the library maps further codecs.
            mimeType = codec == 0x61766331 || codec == 0x61766333 ? MimeTypes.VIDEO_H264
                    : codec == 0x68766331 || codec == 0x68657631 ? "video/hevc"
                    : codec == 0x6d703476 ? "video/mp4v-es"
                    : codec == 0x6d703461 ? MimeTypes.AUDIO_AAC : null;
            if (type == Track.TYPE_vide) {
                width = stsd.getShort(8 + 32) & 0xffff;
                height = stsd.getShort(8 + 34) & 0xffff;
            }
        }
        // Every track, audio included, gets a video format here, with no bitrate and empty
        // initialization data. The library builds audio formats with sample rate and channel
        // count, and fills initialization data from the codec configuration boxes, such as the AVC
        // decoder configuration.
        MediaFormat format = MediaFormat.createVideoFormat(Integer.toString(id), mimeType, MediaFormat.NO_VALUE,
                table.maximumSize, durationUs, width, height, null);
        return new Mp4Track(new Track(id, type, timescale, durationUs, format), table);
    }

    private static TrackSampleTable parseStbl(ByteBuffer stbl, long timescale) {
        ByteBuffer stsz = findBox(stbl, STSZ);
        int fixedSize = stsz.getInt(4);
        int count = stsz.getInt(8);
        int[] sizes = new int[count];
        int maximumSize = 0;
        for (int i = 0; i < count; i++) {
            sizes[i] = fixedSize != 0 ? fixedSize : stsz.getInt(12 + 4 * i);
            maximumSize = Math.max(maximumSize, sizes[i]);
        }

        ByteBuffer stco = findBox(stbl, STCO);
        ByteBuffer co64 = stco == null ? findBox(stbl, CO64) : null;
        ByteBuffer chunks = stco != null ? stco : co64;
        int chunkCount = chunks.getInt(4);
        long[] chunkOffsets = new long[chunkCount];
        for (int i = 0; i < chunkCount; i++) {
            chunkOffsets[i] = stco != null ? stco.getInt(8 + 4 * i) & 0xffffffffL : co64.getLong(8 + 8 * i);
        }

        long[] offsets = new long[count];
        ByteBuffer stsc = findBox(stbl, STSC);
        int entries = stsc.getInt(4);
        int sample = 0;
        for (int e = 0; e < entries && sample < count; e++) {
            int firstChunk = stsc.getInt(8 + 12 * e) - 1;
            int samplesPerChunk = stsc.getInt(8 + 12 * e + 4);
            int lastChunk = e + 1 < entries ? stsc.getInt(8 + 12 * (e + 1)) - 1 : chunkCount;
            for (int chunk = firstChunk; chunk < lastChunk && sample < count; chunk++) {
                long offset = chunkOffsets[chunk];
                for (int s = 0; s < samplesPerChunk && sample < count; s++) {
                    offsets[sample] = offset;
                    offset += sizes[sample++];
                }
            }
        }

        long[] timestampsUs = new long[count];
        ByteBuffer stts = findBox(stbl, STTS);
        long time = 0;
        sample = 0;
        for (int e = 0; e < stts.getInt(4); e++) {
            int sampleCount = stts.getInt(8 + 8 * e);
            int delta = stts.getInt(12 + 8 * e);
            for (int s = 0; s < sampleCount && sample < count; s++) {
                timestampsUs[sample++] = time;
                time += delta;
            }
        }
        ByteBuffer ctts = findBox(stbl, CTTS);
        if (ctts != null) {
            sample = 0;
            for (int e = 0; e < ctts.getInt(4); e++) {
                int sampleCount = ctts.getInt(8 + 8 * e);
                int offset = ctts.getInt(12 + 8 * e);
                for (int s = 0; s < sampleCount && sample < count; s++) {
                    timestampsUs[sample++] += offset;
                }
            }
        }
        for (int i = 0; i < count; i++) {
            timestampsUs[i] = timestampsUs[i] * 1000000L / timescale;
        }

        int[] flags = new int[count];
        ByteBuffer stss = findBox(stbl, STSS);
        if (stss == null) {
            java.util.Arrays.fill(flags, C.SAMPLE_FLAG_SYNC);
        } else {
            for (int e = 0; e < stss.getInt(4); e++) {
                int index = stss.getInt(8 + 4 * e) - 1;
                if (index >= 0 && index < count) {
                    flags[index] = C.SAMPLE_FLAG_SYNC;
                }
            }
        }
        return new TrackSampleTable(offsets, sizes, maximumSize, timestampsUs, flags);
    }

    /** The payload of the first child box of this type, or null. */
    private static ByteBuffer findBox(ByteBuffer parent, int type) {
        List<ByteBuffer> boxes = parent == null ? new ArrayList<ByteBuffer>() : findBoxes(parent, type);
        return boxes.isEmpty() ? null : boxes.get(0);
    }

    /** The payloads of the child boxes of this type, each a buffer of its own from position 0. */
    private static List<ByteBuffer> findBoxes(ByteBuffer parent, int type) {
        List<ByteBuffer> found = new ArrayList<>();
        int position = 0;
        while (position + 8 <= parent.limit()) {
            long size = parent.getInt(position) & 0xffffffffL;
            int boxType = parent.getInt(position + 4);
            int header = 8;
            if (size == 1) {
                size = parent.getLong(position + 8);
                header = 16;
            } else if (size == 0) {
                size = parent.limit() - position;
            }
            if (size < header || position + size > parent.limit()) {
                break;
            }
            if (boxType == type) {
                ByteBuffer payload = parent.duplicate();
                payload.position(position + header).limit((int) (position + size));
                found.add(payload.slice());
            }
            position += (int) size;
        }
        return found;
    }

    @Override
    public int getTrackCount() {
        return tracks.length;
    }

    @Override
    public MediaFormat getFormat(int track) {
        return tracks[track].track.mediaFormat;
    }

    @Override
    public int getSampleCount(int track) {
        return tracks[track].sampleTable.sampleCount;
    }

    @Override
    public long getSampleOffset(int track, int sample) {
        return tracks[track].sampleTable.offsets[sample];
    }

    @Override
    public int getSampleSize(int track, int sample) {
        return tracks[track].sampleTable.sizes[sample];
    }

    @Override
    public long getSampleTimeUs(int track, int sample) {
        return tracks[track].sampleTable.timestampsUs[sample];
    }

    @Override
    public int getSampleFlags(int track, int sample) {
        return tracks[track].sampleTable.flags[sample];
    }
}
