// Stand-in of Minecraft's window: a real GLFW window on GLFW's null platform, so that no display is needed.
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;

public final class Window {
    private final long handle;

    public Window() {
        GLFW.glfwInitHint(GLFW.GLFW_PLATFORM, GLFW.GLFW_PLATFORM_NULL);
        if (!GLFW.glfwInit()) throw new IllegalStateException("GLFW could not start");
        GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_NO_API);
        // The size is fixed at 1280 by 720; Minecraft's window takes its size from the display
        // settings it is given.
        handle = GLFW.glfwCreateWindow(1280, 720, "Minecraft", 0, 0);
    }

    public long handle() { return handle; }
}
