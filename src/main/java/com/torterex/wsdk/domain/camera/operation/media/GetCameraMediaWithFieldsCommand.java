/*
 * Fetches the media list with a chosen set of extra per-file fields by adding a "fields" query to
 * the list URL. The constructor maps each requested field enum to its short query name and keeps
 * the names in a set. execute merges them with the always-sent common names, sends the request,
 * and parses the stream with MediaListParserWithFields, which builds items through the given
 * factory. newInstance without fields asks only for the common names and builds
 * GpCameraMediaWithFields objects.
 */
package com.torterex.wsdk.domain.camera.operation.media;

import androidx.collection.ArrayMap;

import com.torterex.common.GPTextUtil;
import com.torterex.wsdk.domain.camera.HttpResponse;
import com.torterex.wsdk.domain.camera.IHttpResponseHandler;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.media.model.GpCameraMedia;
import com.torterex.wsdk.domain.camera.operation.media.model.GpCameraMediaWithFields;
import com.torterex.wsdk.domain.camera.operation.media.model.ICameraMediaWithFieldsFactory;
import com.torterex.wsdk.domain.camera.operation.media.model.mediaFields.CameraMediaBooleanField;
import com.torterex.wsdk.domain.camera.operation.media.model.mediaFields.CameraMediaIntegerArrayField;
import com.torterex.wsdk.domain.camera.operation.media.model.mediaFields.CameraMediaIntegerField;
import com.torterex.wsdk.domain.camera.operation.media.model.mediaFields.ICameraMediaFieldEnum;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class GetCameraMediaWithFieldsCommand<T> extends CameraCommandBase<MediaResponse<T>> {

    private static final String GPCONTROL_URL = "http://%1$s:8080/gp/gpMediaList";
    /**
     * Returned for any field with no mapping, including null; it still lands in the set as an
     * empty name.
     */
    private static final String GPCONTROL_UNKNOWN_VALUE = "";

    // - Booleans
    private static final String GPCONTROL_BOOLEAN_CLIP_VALUE = "cl";
    private static final String GPCONTROL_BOOLEAN_UPLOADED_VALUE = "us";
    private static final String GPCONTROL_BOOLEAN_TRANSCODE_VALUE = "tr";
    private static final String GPCONTROL_BOOLEAN_WDR_VALUE = "wdr";
    private static final String GPCONTROL_BOOLEAN_EIS_VALUE = "eis";
    private static final String GPCONTROL_BOOLEAN_HAS_RAW_VALUE = "raw";
    private static final String GPCONTROL_BOOLEAN_HAS_METADATA_VALUE = "mp";
    private static final String GPCONTROL_BOOLEAN_HAS_PROTUNE_AUDDIO_VALUE = "pta";

    // - Integer
    private static final String GPCONTROL_INT_HILIGHT_COUNT_VALUE = "hc";
    private static final String GPCONTROL_INT_DURATION_VALUE = "dur";

    // - Int Arrays
    private static final String GPCONTROL_INT_ARRAY_HILIGHT_VALUE = "hi";

    // always return these fields
    private static final List<String> FIELDS_COMMON = Arrays.asList("n", "mod", "ls", "s", "g", "b", "l", "t", "m",
            "cre");

    private final ICameraMediaWithFieldsFactory<T> mFactory;
    private final MediaListParserWithFields<T> mMediaListParser;
    /**
     * Because this is a set, a field requested twice is sent only once.
     */
    private final HashSet<String> mFields = new HashSet<String>();
    /**
     * Reads mMediaListParser when called; the constructor assigns it before any request can run.
     */
    private final IHttpResponseHandler<MediaResponse<T>> mResponseHandler = new IHttpResponseHandler<MediaResponse<T>>() {
        @Override
        public MediaResponse<T> handleResponse(InputStream is) {
            return mMediaListParser.parse(is);
        }
    };

    public GetCameraMediaWithFieldsCommand(ICameraMediaWithFieldsFactory<T> factory,
            ICameraMediaFieldEnum... fields) {
        mFactory = factory;
        mMediaListParser = new MediaListParserWithFields<T>(mFactory);
        // A null varargs array is treated as no extra fields.
        if (fields == null) {
            fields = new ICameraMediaFieldEnum[] {};
        }
        for (ICameraMediaFieldEnum field : fields) {
            // Maps each field through getGpControlValue; for example, Duration and HiLights add
            // "dur" and "hi".
            mFields.add(getGpControlValue(field));
        }
    }

    public static GetCameraMediaWithFieldsCommand<GpCameraMediaWithFields> newInstance() {
        return newInstance(new ICameraMediaFieldEnum[] {});
    }

    public static GetCameraMediaWithFieldsCommand<GpCameraMediaWithFields> newInstance(ICameraMediaFieldEnum... fields) {
        ICameraMediaWithFieldsFactory factory = new DefaultFactory();
        return new GetCameraMediaWithFieldsCommand<GpCameraMediaWithFields>(factory, fields);
    }

    @Override
    public CameraCommandResult<MediaResponse<T>> execute(GpControlHttpCommandSender sender) {
        HttpResponse<MediaResponse<T>> httpResponse = null;
        // A fresh set is built on each call, so execute never changes mFields itself.
        HashSet<String> fullFields = new HashSet<String>(FIELDS_COMMON);
        fullFields.addAll(mFields);

        // For example, with Duration requested the query lists the ten common names plus "dur",
        // eleven names joined by commas in the set's iteration order, which is not fixed. The %1$s
        // slot is not filled here.
        String urlWithFields = GPCONTROL_URL + "?fields=" + GPTextUtil.join(fullFields, ",");
        try {
            // Uses the same 15000 and 45000 timeout values as the plain media list command.
            httpResponse = sender.send(urlWithFields, 15000, 45000, mResponseHandler);
        } catch (IOException e) {
            // An IOException becomes HttpResponse.FAIL so the status test below runs on a non-null
            // response.
            httpResponse = HttpResponse.FAIL;
        }
        // A 2xx code counts as success: 206 / 100 is 2, while 500 / 100 is 5.
        return new CameraCommandResult<MediaResponse<T>>(httpResponse.getResponseCode() / 100 == 2,
                httpResponse.getBody());
    }

    static String getGpControlValue(ICameraMediaFieldEnum field) {
        // Dispatches on the runtime type to the matching overload; a null or any other enum type
        // falls through to the empty name.
        if (field instanceof CameraMediaBooleanField) {
            return getGpControlValue((CameraMediaBooleanField) field);
        } else if (field instanceof CameraMediaIntegerField) {
            return getGpControlValue((CameraMediaIntegerField) field);
        } else if (field instanceof CameraMediaIntegerArrayField) {
            return getGpControlValue((CameraMediaIntegerArrayField) field);
        } else {
            return GPCONTROL_UNKNOWN_VALUE;
        }
    }

    private static String getGpControlValue(CameraMediaBooleanField field) {
        // Each boolean field maps to its own short name; a value not listed returns the empty
        // name.
        switch (field) {
            case Clip:
                return GPCONTROL_BOOLEAN_CLIP_VALUE;
            case WDR:
                return GPCONTROL_BOOLEAN_WDR_VALUE;
            case HasRaw:
                return GPCONTROL_BOOLEAN_HAS_RAW_VALUE;
            case HasMetadata:
                return GPCONTROL_BOOLEAN_HAS_METADATA_VALUE;
            case Uploaded:
                return GPCONTROL_BOOLEAN_UPLOADED_VALUE;
            case EIS:
                return GPCONTROL_BOOLEAN_EIS_VALUE;
            case Transcode:
                return GPCONTROL_BOOLEAN_TRANSCODE_VALUE;
            case HasProtuneAudio:
                return GPCONTROL_BOOLEAN_HAS_PROTUNE_AUDDIO_VALUE;
            default:
                return GPCONTROL_UNKNOWN_VALUE;
        }
    }

    private static String getGpControlValue(CameraMediaIntegerField field) {
        // Only HiLightCount and Duration have names here.
        switch (field) {
            case HiLightCount:
                return GPCONTROL_INT_HILIGHT_COUNT_VALUE;
            case Duration:
                return GPCONTROL_INT_DURATION_VALUE;
            default:
                return GPCONTROL_UNKNOWN_VALUE;
        }
    }

    private static String getGpControlValue(CameraMediaIntegerArrayField field) {
        // HiLights is the only mapped array field.
        switch (field) {
            case HiLights:
                return GPCONTROL_INT_ARRAY_HILIGHT_VALUE;
            default:
                return GPCONTROL_UNKNOWN_VALUE;
        }
    }

    @Override
    public String getCommandKey() {
        // This key is distinct from the key of the unfielded media list command.
        return "GPCAMERA_MEDIA_LIST_V2";
    }

    /**
     * Used by newInstance; wraps the base media and the three field maps into one
     * GpCameraMediaWithFields.
     */
    static class DefaultFactory implements ICameraMediaWithFieldsFactory<GpCameraMediaWithFields> {

        @Override
        public GpCameraMediaWithFields createCameraMedia(GpCameraMedia media,
                ArrayMap<CameraMediaBooleanField, Boolean> boolFields,
                ArrayMap<CameraMediaIntegerField, Integer> intFields,
                ArrayMap<CameraMediaIntegerArrayField, Integer[]> intArrayFields) {
            return new GpCameraMediaWithFields(media, boolFields, intFields, intArrayFields);
        }
    }
}
