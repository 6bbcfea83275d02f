/*
 * Rotates a whole rendered frame for an encoder surface whose buffer lies turned. beginFrame binds
 * an offscreen framebuffer backed by a width x height texture, and the caller draws the upright
 * picture into it. finishFrame then draws that texture as one rotated quad onto the default
 * framebuffer. initialize must come first, since it creates the texture and the framebuffer, while
 * the shader program is built lazily on the first finishFrame. Every call needs the GL context
 * current on the calling thread.
 */
package com.evvalor.android.androidmedia;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Turns whole frames for an encoder whose buffer lies the other way: between beginFrame and
 * finishFrame everything is drawn upright into an offscreen width x height frame, which
 * finishFrame then draws onto the real surface turned counter-clockwise by the rotation. A
 * player that honours the rotation hint turns it back. Calls must come from the GL thread; its
 * GL objects go with the context.
 */
public class RotationRenderer {
    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec2 aTextureCoord;\n"
            + "varying vec2 vTextureCoord;\n"
            + "void main() {\n"
            + "  gl_Position = uMVPMatrix * aPosition;\n"
            + "  vTextureCoord = aTextureCoord;\n"
            + "}\n";
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform sampler2D sTexture;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
            + "}\n";
    /**
     * Both arrays run bottom left, bottom right, top left, top right for a triangle strip. The
     * vertices span all of clip space and each takes the matching texture corner, so an unrotated
     * draw copies the frame edge to edge.
     */
    private static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final float[] TEXTURE_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    private int width;
    private int height;
    private int rotation;
    private int framebuffer;
    private int texture;
    private int program;

    /** Makes the offscreen frame of the upright picture's size. */
    public void initialize(Context context, int width, int height) {
        this.width = width;
        this.height = height;
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        texture = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // Null pixel data only allocates the texture's storage; its contents come from the drawing
        // done between beginFrame and finishFrame.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        GLES20.glGenFramebuffers(1, ids, 0);
        framebuffer = ids[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, texture, 0);
        // Unbinding leaves the default framebuffer active until beginFrame binds the offscreen
        // one.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /** Degrees, a multiple of 90. */
    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /** Sends the drawing that follows into the offscreen frame. */
    public void beginFrame() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GLES20.glViewport(0, 0, width, height);
    }

    /** Draws the offscreen frame, turned, onto the real surface. */
    public void finishFrame() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // A quarter turn swaps the target's sides: with width 720, height 1280 and rotation 90 (or
        // -90, whose remainder is also non-zero) the viewport becomes 1280 x 720.
        boolean sideways = rotation % 180 != 0;
        GLES20.glViewport(0, 0, sideways ? height : width, sideways ? width : height);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // Built once and kept, so the first finishFrame also compiles and links both shaders.
        if (program == 0) {
            program = createProgram();
        }
        float[] matrix = new float[16];
        // Positive angles turn counter-clockwise about z. At 90 degrees the vertex (1, -1) maps to
        // (1, 1), so the square quad still fills the viewport while the picture turns.
        Matrix.setRotateM(matrix, 0, rotation, 0f, 0f, 1f);

        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int textureCoord = GLES20.glGetAttribLocation(program, "aTextureCoord");
        // Stride 8 is two 4-byte floats per vertex.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 8, asBuffer(VERTICES));
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(textureCoord, 2, GLES20.GL_FLOAT, false, 8, asBuffer(TEXTURE_COORDS));
        GLES20.glEnableVertexAttribArray(textureCoord);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMVPMatrix"), 1, false, matrix, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(textureCoord);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    private static int createProgram() {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private static FloatBuffer asBuffer(float[] values) {
        // GL reads vertex data from a direct buffer in native byte order, 4 bytes per float.
        // Rewinding to position 0 makes it start at the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
