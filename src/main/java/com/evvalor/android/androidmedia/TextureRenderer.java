package com.evvalor.android.androidmedia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws one texture as a quad with OpenGL ES 2. Made with {@code new TextureRenderer()} it owns
 * an external texture fed by a SurfaceTexture, whose Surface a decoder draws video frames into;
 * after {@link #initialize(Context, int, int)} it draws a Canvas-backed bitmap instead, to lay
 * 2D drawing over the video. Every call must come from the thread that holds the GL context.
 */
public class TextureRenderer {

    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n"
            + "uniform mat4 uSTMatrix;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec4 aTextureCoord;\n"
            + "varying vec2 vTextureCoord;\n"
            + "void main() {\n"
            + "  gl_Position = uMVPMatrix * aPosition;\n"
            + "  vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n"
            + "}\n";

    private static final String EXTERNAL_FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform samplerExternalOES sTexture;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
            + "}\n";

    private static final String BITMAP_FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform sampler2D sTexture;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
            + "}\n";

    /** Texture coordinates for a triangle strip: bottom left, bottom right, top left, top right. */
    private static final float[] TEXTURE_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    /**
     * Where and how the texture is drawn: the viewport it is drawn in, the quad's bounds inside
     * it (-1 to 1 on each axis), the rotation of the picture in degrees, and a zoom given by a
     * scale and the centre of the zoomed window (also -1 to 1, y up).
     */
    public static class Transform {
        private int[] viewport;
        private float left = -1f;
        private float bottom = -1f;
        private float right = 1f;
        private float top = 1f;
        private int rotation;
        private float scale = 1f;
        private float translationX;
        private float translationY;

        public synchronized void setViewport(int x, int y, int width, int height) {
            viewport = new int[]{x, y, width, height};
        }

        public synchronized void setBounds(float left, float bottom, float right, float top) {
            this.left = left;
            this.bottom = bottom;
            this.right = right;
            this.top = top;
        }

        /** Degrees clockwise that the picture is turned to show it upright. */
        public synchronized void setRotation(int rotation) {
            this.rotation = rotation;
        }

        public synchronized void setScale(float scale) {
            this.scale = scale;
        }

        public synchronized void setTranslation(float x, float y) {
            this.translationX = x;
            this.translationY = y;
        }

        synchronized int[] getViewport() {
            return viewport;
        }

        /** The quad's corners in drawing order, as x, y pairs. */
        synchronized float[] getVertices() {
            return new float[]{left, bottom, right, bottom, left, top, right, top};
        }

        /**
         * Turns the quad, then moves the zoom centre to the middle and scales around it.
         */
        synchronized float[] getMatrix() {
            float[] matrix = new float[16];
            Matrix.setIdentityM(matrix, 0);
            Matrix.scaleM(matrix, 0, scale, scale, 1f);
            Matrix.translateM(matrix, 0, -translationX, -translationY, 0f);
            Matrix.rotateM(matrix, 0, -rotation, 0f, 0f, 1f);
            return matrix;
        }
    }

    private final Transform transform = new Transform();
    private final float[] textureMatrix = new float[16];
    private int textureTarget;
    private int textureId;
    private int program;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private Bitmap bitmap;
    private Canvas canvas;

    /**
     * Makes the external texture and the Surface that feeds it.
     */
    public TextureRenderer() {
        textureTarget = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
        textureId = createTexture(textureTarget);
        surfaceTexture = new SurfaceTexture(textureId);
        surface = new Surface(surfaceTexture);
        Matrix.setIdentityM(textureMatrix, 0);
    }

    /**
     * Switches this renderer to drawing a width x height bitmap that {@link #getCanvas()} draws
     * on. The external texture and its Surface are freed.
     */
    public void initialize(Context context, int width, int height) {
        releaseExternal();
        textureTarget = GLES20.GL_TEXTURE_2D;
        textureId = createTexture(textureTarget);
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        // Bitmap rows run top down, GL texture rows bottom up.
        Matrix.setIdentityM(textureMatrix, 0);
        Matrix.translateM(textureMatrix, 0, 0f, 1f, 0f);
        Matrix.scaleM(textureMatrix, 0, 1f, -1f, 1f);
    }

    public Surface getSurface() {
        return surface;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public Transform getTransform() {
        return transform;
    }

    /**
     * Turns the drawing counter-clockwise by rotation degrees, the way RotationRenderer turns a
     * frame for an encoder buffer that lies the other way, so an overlay drawn after its
     * finishFrame lines up with the frame.
     */
    public void setRotation(int rotation) {
        transform.setRotation(-rotation);
    }

    /** The canvas over the bitmap; null until initialize. */
    public Canvas getCanvas() {
        return canvas;
    }

    /** Latches the newest frame that the decoder drew into the Surface. */
    public void update() {
        if (surfaceTexture != null) {
            surfaceTexture.updateTexImage();
        }
    }

    /**
     * Uploads what was drawn on the canvas, then clears the canvas so each frame starts empty.
     */
    public void updateTexture() {
        if (bitmap != null) {
            GLES20.glBindTexture(textureTarget, textureId);
            GLUtils.texImage2D(textureTarget, 0, bitmap, 0);
            bitmap.eraseColor(Color.TRANSPARENT);
        }
    }

    public void draw() {
        if (program == 0) {
            program = createProgram(VERTEX_SHADER,
                    textureTarget == GLES20.GL_TEXTURE_2D ? BITMAP_FRAGMENT_SHADER : EXTERNAL_FRAGMENT_SHADER);
        }
        int[] viewport = transform.getViewport();
        if (viewport != null) {
            GLES20.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
        }
        if (surfaceTexture != null) {
            surfaceTexture.getTransformMatrix(textureMatrix);
        }

        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, textureId);

        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int textureCoord = GLES20.glGetAttribLocation(program, "aTextureCoord");
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 8, asBuffer(transform.getVertices()));
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(textureCoord, 2, GLES20.GL_FLOAT, false, 8, asBuffer(TEXTURE_COORDS));
        GLES20.glEnableVertexAttribArray(textureCoord);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMVPMatrix"), 1, false, transform.getMatrix(), 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uSTMatrix"), 1, false, textureMatrix, 0);

        // The bitmap is drawn over the video, so its transparent parts let the video through.
        if (bitmap != null) {
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        }
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        if (bitmap != null) {
            GLES20.glDisable(GLES20.GL_BLEND);
        }

        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(textureCoord);
        GLES20.glBindTexture(textureTarget, 0);
    }

    public void release() {
        releaseExternal();
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
            canvas = null;
        }
        if (textureId != 0) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = 0;
        }
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }

    private void releaseExternal() {
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = 0;
        }
    }

    private static int createTexture(int target) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(target, textures[0]);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return textures[0];
    }

    private static int createProgram(String vertexSource, String fragmentSource) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, vertexSource));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource));
        GLES20.glLinkProgram(program);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
        if (linked[0] != GLES20.GL_TRUE) {
            String log = GLES20.glGetProgramInfoLog(program);
            GLES20.glDeleteProgram(program);
            throw new IllegalStateException("Could not link program: " + log);
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new IllegalStateException("Could not compile shader " + type + ": " + log);
        }
        return shader;
    }

    private static FloatBuffer asBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
