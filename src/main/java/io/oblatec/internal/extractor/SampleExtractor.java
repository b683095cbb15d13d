/*
 * Decodes one splice information section per sample into Metadata. A bit reader pulls out the time
 * value, command length and command type. A byte reader over the same array is then handed to the
 * parser picked by command type. The timestamp adjuster is kept across samples until a sample's
 * subsample offset no longer matches it.
 */
package io.oblatec.internal.extractor;

import io.oblatec.internal.metadata.Metadata;
import io.oblatec.internal.metadata.MetadataDecoder;
import io.oblatec.internal.metadata.MetadataInputBuffer;
import io.oblatec.internal.util.ParsableBitArray;
import io.oblatec.internal.util.ParsableByteArray;
import io.oblatec.internal.util.TimestampAdjuster;

import java.nio.ByteBuffer;

public final class SampleExtractor extends MetadataDecoder {

    public TimestampAdjuster timestampAdjuster;
    public final ParsableByteArray byteArray = new ParsableByteArray();
    public final ParsableBitArray bitReader = new ParsableBitArray();

    @Override
    public Metadata readSample(MetadataInputBuffer sample, ByteBuffer buffer) {
        if (timestampAdjuster == null || sample.subsampleOffsetUs != timestampAdjuster.getTimestampOffsetUs()) {
            // Create a new timestamp adjuster if there is none or the sample's offset no longer matches it.
            timestampAdjuster = new TimestampAdjuster(sample.timeUs);
            timestampAdjuster.adjustSampleTimestamp(sample.timeUs - sample.subsampleOffsetUs);
        }

        byte[] data = buffer.array();
        int limit = buffer.limit();
        byteArray.reset(data, limit);
        bitReader.reset(data, limit);

        bitReader.skipBits(39);
        // 33-bit time value
        long timeUs = ((long) bitReader.readBits(1) << 32) | bitReader.readBits(32);

        bitReader.skipBits(20);
        int commandLength = bitReader.readBits(12);
        int commandType = bitReader.readBits(8);

        SpliceCommand command = null;

        // The bit reader has consumed 39 + 33 + 20 + 12 + 8 = 112 bits, exactly 14 bytes, so the
        // byte reader starts where the bit reader stopped.
        byteArray.skipBytes(14);

        switch (commandType) {
            case 0: // splice_null
                command = new SpliceNullCommand();
                break;
            case 4: // splice_schedule
                command = SpliceScheduleCommand.parseFromSection(byteArray);
                break;
            case 5: // splice_insert
                command = SpliceInsertCommand.parseFromSection(byteArray, timeUs, timestampAdjuster);
                break;
            case 6: // time_signal
                command = TimeSignalCommand.parseFromSection(byteArray, timeUs, timestampAdjuster);
                break;
            case 255: // private_command
                command = DpConverter.parseFromSection(byteArray, commandLength, timeUs);
                break;
            default:
                break;
        }

        // Unknown command types, and any parser that returns null, yield an empty Metadata instead
        // of null.
        return command == null ? new Metadata() : new Metadata(command);
    }
}
