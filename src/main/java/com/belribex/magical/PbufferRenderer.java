/*
 * Runs a GLSurfaceView.Renderer against an offscreen EGL pbuffer of a fixed size, on its own
 * HandlerThread. setRenderer must be called first; it creates the RenderThread and posts the EGL
 * setup to it. queueEvent, requestRender and release then post work to the same looper, so that
 * work runs in call order after setup, on the thread where the context is current. finalize posts
 * the teardown when the object is collected without being marked destroyed.
 */
package com.belribex.magical;

import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public final class PbufferRenderer {
     /**
      * Stays null until setRenderer; queueEvent and requestRender check it to enforce that call
      * order.
      */
     public RenderThread renderThread;
     public boolean destroyed;
     int width, height;

     public PbufferRenderer(int width, int height) {
          this.width = width;
          this.height = height;
     }

     public final void setRenderer(final GLSurfaceView.Renderer renderer) {
          if (this.destroyed) {
               throw new IllegalStateException("Pbuffer has been destroyed");
          } else if (this.renderThread != null) {
               throw new IllegalStateException("setRenderer has already been called for this instance.");
          } else {
               // Width and height are fixed here, so the pbuffer size cannot change after
               // setRenderer.
               this.renderThread = new RenderThread(this.width, this.height);
               this.renderThread.setRenderer(renderer);
          }
     }

     public final void queueEvent(final Runnable runnable) {
          if (this.destroyed) {
               throw new IllegalStateException("Pbuffer has been destroyed");
          } else if (this.renderThread == null) {
               throw new IllegalStateException("queueEvent can only be called after setRenderer(Renderer r).");
          } else {
               this.renderThread.queueEvent(runnable);
          }
     }

     public final void requestRender() {
          if (this.destroyed) {
               throw new IllegalStateException("Pbuffer has been destroyed");
          } else if (this.renderThread == null) {
               throw new IllegalStateException("requestRender can only be called after setRenderer(Renderer r).");
          } else {
               this.renderThread.requestRender();
          }
     }

     /**
      * Runs on the finalizer thread; release only posts the EGL teardown, so the actual teardown
      * still runs on the GL thread.
      */
     @Override
     protected final void finalize() throws Throwable {
          try {
               if (!this.destroyed && this.renderThread != null) {
                    this.renderThread.release();
               }
          } finally {
               super.finalize();
          }
     }

     /**
      * Owns every EGL object, and these objects are used only inside runnables posted to handler,
      * because an EGL context is current on a single thread.
      */
     public static final class RenderThread {
          GLSurfaceView.Renderer renderer;
          EGL10 egl;
          EGLDisplay eglDisplay;
          EGLConfig[] eglConfigs;
          EGLConfig eglConfig;
          EGLContext eglContext;
          EGLSurface eglSurface;
          GL10 gl;
          int height;
          int width;
          HandlerThread handlerThread;
          Handler handler;

          /**
           * The handler thread starts at once, so it is running even if setRenderer is never
           * called.
           */
          private RenderThread(int width, int height) {
               this.handlerThread = new HandlerThread("GLHandlerThread");
               this.handlerThread.start();
               this.handler = new Handler(this.handlerThread.getLooper());
               this.width = width;
               this.height = height;
          }

          public final void setRenderer(final GLSurfaceView.Renderer rd) {
               if (rd == null) {
                    throw new IllegalStateException("setRenderer renderer can not be null.");
               } else if (this.renderer != null) {
                    throw new IllegalStateException("setRenderer has already been called for this instance.");
               } else {
                    this.renderer = rd;
                    // Setup is posted instead of run inline because eglMakeCurrent binds the
                    // context to the calling thread, which has to be the handler thread.
                    this.handler.post(new Runnable() {
                         @Override
                         public final void run() {

                              RenderThread thread = RenderThread.this;

                              thread.egl = (EGL10) EGLContext.getEGL();

                              thread.eglDisplay = thread.egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

                              // eglInitialize writes the major and minor EGL version into this
                              // array.
                              int[] version = new int[2];

                              thread.egl.eglInitialize(thread.eglDisplay, version);

                              // Requests 8 bits for each of red, green, blue and alpha, no depth
                              // or stencil buffer, and an ES 2.0 renderable config.
                              int[] attribs = new int[]{EGL10.EGL_DEPTH_SIZE, 0, EGL10.EGL_STENCIL_SIZE, 0, EGL10.EGL_RED_SIZE, 8,
                              EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_ALPHA_SIZE, 8,
                              EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE};

                              int[] numConfigs = new int[1];

                              // The first call passes a null array only to learn how many configs
                              // match; the second call fills an array of that size.
                              thread.egl.eglChooseConfig(thread.eglDisplay, attribs, null, 0, numConfigs);

                              int count = numConfigs[0];

                              thread.eglConfigs = new EGLConfig[count];

                              thread.egl.eglChooseConfig(thread.eglDisplay, attribs, thread.eglConfigs, count, numConfigs);

                              // Takes the first match; if no config matches, count is 0 and this
                              // index throws on the handler thread.
                              thread.eglConfig = thread.eglConfigs[0];

                              // EGL_CONTEXT_CLIENT_VERSION 2
                              thread.eglContext = thread.egl.eglCreateContext(thread.eglDisplay, thread.eglConfig, EGL10.EGL_NO_CONTEXT,
                              new int[]{0x3098, 2, EGL10.EGL_NONE});

                              // This GL10 handle is passed to every renderer callback.
                              thread.gl = (GL10) thread.eglContext.getGL();

                              int[] surfaceAttribs = new int[]{EGL10.EGL_WIDTH, thread.width, EGL10.EGL_HEIGHT, thread.height, EGL10.EGL_NONE};

                              // The pbuffer is drawn into and read from at the same time, so it is
                              // given as both draw and read surface.
                              thread.eglSurface = thread.egl.eglCreatePbufferSurface(thread.eglDisplay, thread.eglConfig, surfaceAttribs);

                              thread.egl.eglMakeCurrent(thread.eglDisplay, thread.eglSurface, thread.eglSurface, thread.eglContext);

                              // Called once, in the same order GLSurfaceView uses: creation first,
                              // then the size.
                              thread.renderer.onSurfaceCreated(thread.gl, thread.eglConfig);
                              thread.renderer.onSurfaceChanged(thread.gl, thread.width, thread.height);
                         }
                    });
               }
          }

          public final void queueEvent(final Runnable r) {
               if (r == null) {
                    throw new IllegalArgumentException("r must not be null");
               } else if (this.renderer == null) {
                    throw new IllegalStateException("queueEvent can only be called after setRenderer(Renderer r).");
               } else {
                    // The wrapper runs r on the GL thread after all earlier posted work, including
                    // setup.
                    this.handler.post(new Runnable() {
                         @Override
                         public final void run() {
                              r.run();
                         }
                    });
               }
          }

          /**
           * Each call posts its own onDrawFrame, so three calls draw three frames; calls are not
           * merged.
           */
          public final void requestRender() {
               if (this.renderer == null) {
                    throw new IllegalStateException("requestRender can only be called after setRenderer(Renderer r).");
               } else {
                    this.handler.post(new Runnable() {
                         @Override
                         public final void run() {

                              RenderThread thread = RenderThread.this;

                              thread.renderer.onDrawFrame(thread.gl);
                         }
                    });
               }
          }

          /**
           * Does nothing when no renderer was set, because no EGL objects exist then.
           */
          public final void release() {
               if (this.renderer != null) {
                    this.handler.post(new Runnable() {
                         @Override
                         public final void run() {

                              RenderThread thread = RenderThread.this;

                              // The context is made non-current before the surface and context are
                              // destroyed, so that both are freed straight away.
                              thread.egl.eglMakeCurrent(thread.eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);

                              thread.egl.eglDestroySurface(thread.eglDisplay, thread.eglSurface);

                              thread.egl.eglDestroyContext(thread.eglDisplay, thread.eglContext);

                              thread.egl.eglTerminate(thread.eglDisplay);
                              if (RenderThread.this.handler != null) {
                                   // Drops any draws or events still queued behind this runnable,
                                   // then stops the looper so the thread can end.
                                   RenderThread.this.handler.removeCallbacksAndMessages(null);
                              }
                              if (RenderThread.this.handlerThread != null) {
                                   RenderThread.this.handlerThread.quit();
                                   RenderThread.this.handlerThread.interrupt();
                              }
                         }
                    });
               }
          }
     }
}
