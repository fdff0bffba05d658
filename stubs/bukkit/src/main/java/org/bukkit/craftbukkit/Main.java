// Stand-in for the server's start: java -jar this jar with plug-in jars (and library jars such as
// the Factions stand-in's) as arguments. It enables the plug-ins, puts one op player in "world",
// reads what that player types from standard input, prints what players are sent, ticks 20 times a
// second, and ends at the end of input.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.jar.JarFile;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.entity.Player;

public class Main {

    public static void main(String[] args) throws Exception {
        List<URL> libraries = new ArrayList<>();
        List<URL> plugins = new ArrayList<>();
        for (String arg : args) {
            try (JarFile jar = new JarFile(arg)) {
                (jar.getEntry("plugin.yml") != null ? plugins : libraries).add(new File(arg).toURI().toURL());
            }
        }
        ClassLoader shared = new URLClassLoader(libraries.toArray(new URL[0]), Main.class.getClassLoader());
        Server server = new Server(new File("plugins"));
        for (URL plugin : plugins) {
            server.loadPlugin(new URLClassLoader(new URL[]{plugin}, shared));
        }
        Player player = new Player("Player", new Location(server.getWorld("world"), 0.5, 64, 0.5));
        player.setOp(true);
        server.getWorld("world").addEntity(player);
        System.out.println("Player joined \"world\"; type commands such as /cannoncore");

        Queue<String> typed = new ConcurrentLinkedQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    typed.add(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
        reader.start();
        int printed = 0;
        while (reader.isAlive() || !typed.isEmpty()) {
            try {
                for (String line; (line = typed.poll()) != null; ) {
                    player.chat(line);
                }
                server.tick();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            for (; printed < player.getMessages().size(); printed++) {
                System.out.println(ChatColor.stripColor(player.getMessages().get(printed)));
            }
            Thread.sleep(50);
        }
    }
}
