/*
 * Compiles a shader program and looks up its aPosition, aTextureCoord and uTexture0 locations so
 * that other code can draw with it. The shaders must use these exact names, which differ from the
 * a_Position style used by the other programs.
 */
package com.belribex.magical;

import android.opengl.GLES20;

public final class PassThroughProgram {
    final int positionLocation;
    final int programId;
    final int textureCoordLocation;
    final int texture0Location;
    final int textureTarget = GLES20.GL_TEXTURE_2D;
    boolean released;

    public PassThroughProgram(String vertexShader, String fragmentShader) {
        this.programId = GlUtil.createProgram(vertexShader, fragmentShader);
        this.positionLocation = GLES20.glGetAttribLocation(this.programId, "aPosition");
        this.textureCoordLocation = GLES20.glGetAttribLocation(this.programId, "aTextureCoord");
        this.texture0Location = GLES20.glGetUniformLocation(this.programId, "uTexture0");
    }
}
