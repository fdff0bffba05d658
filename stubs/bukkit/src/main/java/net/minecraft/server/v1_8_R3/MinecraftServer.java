// Stand-in for the 1.8.8 server's internal object, whose package names the server version v1_8_R3.
package net.minecraft.server.v1_8_R3;

public class MinecraftServer {
}
