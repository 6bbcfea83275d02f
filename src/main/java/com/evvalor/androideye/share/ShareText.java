package com.evvalor.androideye.share;

import com.evvalor.androideye.data.Recording;
import com.evvalor.utilities.StringUtils;

import java.util.List;

/**
 * The text that goes with a shared recording.
 */
public class ShareText
{
    /**
     * The recording's name and its tags as hashtags, e.g. "Serve practice #tennis #serve"; the
     * fallback when it has neither.
     */
    public static String describe(Recording recording, String fallback)
    {
        StringBuilder text = new StringBuilder();
        if (recording != null)
        {
            if (!StringUtils.isBlank(recording.getName()))
            {
                text.append(recording.getName().trim());
            }
            List<String> tags = recording.getTags();
            if (tags != null)
            {
                for (String tag : tags)
                {
                    String word = tag == null ? "" : tag.replaceAll("\\s+", "");
                    if (!word.isEmpty())
                    {
                        text.append(text.length() > 0 ? " #" : "#").append(word);
                    }
                }
            }
        }
        return text.length() > 0 ? text.toString() : fallback;
    }

    private ShareText()
    {
    }
}
