package com.evvalor.androideye.diagnostics;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;

import com.evvalor.utilities.ArrayUtils2;

import rx.Observable;
import rx.Observer;

/**
 * For every codec whose supported types include AVC, emits the codec name and then its AVC color
 * formats. Codecs without AVC emit nothing. observer.onCompleted() runs once, after every codec has been
 * visited.
 */
public class MediaCodecLister implements Observable.OnSubscribe
{
	@Override
	public void call(Object observer)
	{
		listCodecs((Observer<? super String>) observer);
	}

	// Emits the codec name followed by one line per supported color format.
	private void reportAvcCodec(Observer<? super String> observer, MediaCodecInfo codec_info)
	{
        String[] types = codec_info.getSupportedTypes();
        if (ArrayUtils2.containsObject(types, MediaFormat.MIMETYPE_VIDEO_AVC))
        {
            observer.onNext(codec_info.getName());
            // The name is already emitted, so if getCapabilitiesForType throws
            // IllegalArgumentException, the marker line takes the place of that codec's format
            // lines and the listing goes on.
            try
            {
                @SuppressWarnings("deprecation")
				MediaCodecInfo.CodecCapabilities capabilities = codec_info.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
                int[] colorFormats = capabilities.colorFormats;
                for(int color : colorFormats)
                {
                	observer.onNext("--- " + color);
                }
            }
            catch(IllegalArgumentException e)
            {
            	observer.onNext("--- IllegalArgumentException");
            }
        }
	}
	

	/**
	 * Both branches pass each codec to reportAvcCodec in list order. Only the way the list is read
	 * depends on the SDK level.
	 */
	public void listCodecs(Observer<? super String> observer)
	{
		// From Lollipop on, the codec list is read through a MediaCodecList instance.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			MediaCodecList lister = new MediaCodecList(MediaCodecList.ALL_CODECS);
			MediaCodecInfo[] codec_list = lister.getCodecInfos();
			for(MediaCodecInfo codec_info : codec_list)
			{
				reportAvcCodec(observer, codec_info);
			}
		}
		else
		{
			// Older releases only offer the static accessors.
			for(int i=0; i < MediaCodecList.getCodecCount(); i++)
			{
				MediaCodecInfo codec_info = MediaCodecList.getCodecInfoAt(i);
				reportAvcCodec(observer, codec_info);
			}
		}
		// Runs even when no codec supports AVC, so the stream always ends after the loop.
		observer.onCompleted();
	}

}
