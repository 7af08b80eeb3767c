/*
 * Builds a GLSL 1.20 program, once, that draws antialiased rounded rectangles, outlines and
 * vertical gradients from a signed distance per pixel. isAvailable compiles and links it on its
 * first call and caches either the program id or the failure, so a failing build is tried once and
 * callers can fall back. bind and unbind switch the program in and out around drawing. bind relies
 * on isAvailable having returned true, since program holds -1 until then.
 */
package com.welsaro.g;

import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GLContext;

public final class RoundedShader {

    /**
     * Per vertex, texture coordinate 0 carries the local position (xy) and the half size (zw), and
     * coordinate 1 carries the radius, edge softness and outline thickness. The colour and
     * coordinate 2 carry the top and bottom gradient colours.
     */
    private static final String VERTEX = String.join("\n",
            "#version 120",
            "varying vec4 shape;",
            "varying vec4 params;",
            "varying vec4 colorTop;",
            "varying vec4 colorBottom;",
            "void main() {",
            "    shape = gl_MultiTexCoord0;",
            "    params = gl_MultiTexCoord1;",
            "    colorTop = gl_Color;",
            "    colorBottom = gl_MultiTexCoord2;",
            "    gl_Position = ftransform();",
            "}");

    /**
     * roundedBox gives a signed distance that is negative inside: with half size 10x5 and radius
     * 2, the centre gives q = (-8, -3) and d = -3 - 2 = -5. Alpha falls from 1 to 0 across an edge
     * band centred on d = 0. A positive thickness also fades out everything deeper inside than
     * that thickness, leaving a ring.
     */
    private static final String FRAGMENT = String.join("\n",
            "#version 120",
            "varying vec4 shape;",
            "varying vec4 params;",
            "varying vec4 colorTop;",
            "varying vec4 colorBottom;",
            "float roundedBox(vec2 p, vec2 b, float r) {",
            "    vec2 q = abs(p) - b + r;",
            "    return length(max(q, 0.0)) + min(max(q.x, q.y), 0.0) - r;",
            "}",
            "void main() {",
            "    vec2 p = shape.xy;",
            "    vec2 halfSize = shape.zw;",
            "    float d = roundedBox(p, halfSize, params.x);",
            "    float edge = max(params.y, 0.0001);",
            "    float alpha = 1.0 - smoothstep(-edge * 0.5, edge * 0.5, d);",
            "    if (params.z > 0.0) {",
            "        alpha *= smoothstep(-edge * 0.5, edge * 0.5, d + params.z);",
            "    }",
            "    float t = clamp((p.y + halfSize.y) / max(halfSize.y * 2.0, 0.0001), 0.0, 1.0);",
            "    vec4 color = mix(colorTop, colorBottom, t);",
            "    gl_FragColor = vec4(color.rgb, color.a * alpha);",
            "}");

    private static int program = -1;
    private static boolean failed;

    private RoundedShader() {
    }

    public static boolean isAvailable() {
        if (program != -1) {
            return true;
        }
        if (failed) {
            return false;
        }
        try {
            if (!GLContext.getCapabilities().OpenGL20) {
                throw new IllegalStateException("OpenGL 2.0 not supported");
            }

            int vertex = compile(GL20.GL_VERTEX_SHADER, VERTEX);
            int fragment = compile(GL20.GL_FRAGMENT_SHADER, FRAGMENT);
            int linked = GL20.glCreateProgram();
            GL20.glAttachShader(linked, vertex);
            GL20.glAttachShader(linked, fragment);
            GL20.glLinkProgram(linked);
            if (GL20.glGetProgrami(linked, GL20.GL_LINK_STATUS) == 0) {
                throw new IllegalStateException("Link failed: " + GL20.glGetProgramInfoLog(linked, 1024));
            }
            GL20.glDeleteShader(vertex);
            GL20.glDeleteShader(fragment);
            program = linked;
            return true;
        } catch (Throwable throwable) {
            failed = true;
            Welsaro.LOGGER.warn("Shape shader unavailable, using fallback rendering: {}", throwable.getMessage());
            return false;
        }
    }

    private static int compile(int type, String source) {
        int shader = GL20.glCreateShader(type);
        GL20.glShaderSource(shader, source);
        GL20.glCompileShader(shader);
        if (GL20.glGetShaderi(shader, GL20.GL_COMPILE_STATUS) == 0) {
            throw new IllegalStateException("Compile failed: " + GL20.glGetShaderInfoLog(shader, 1024));
        }
        return shader;
    }

    public static void bind() {
        GL20.glUseProgram(program);
    }

    public static void unbind() {
        GL20.glUseProgram(0);
    }
}
