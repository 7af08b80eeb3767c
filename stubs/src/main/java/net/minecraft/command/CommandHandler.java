// Stand-in for Minecraft 1.8.9: the singleplayer server's commands, a few of them in their vanilla
// form: /time set <ticks|day|night>, /summon <Arrow|Item|Player> <x> <y> <z> [{Motion:[x,y,z]}]
// (Player is the stand-in's own: another player of the given name, default Steve, with the
// offline UUID of that name, listed in the tab list: /summon Player <x> <y> <z> [name]),
// /tellraw <player|@a> <json text>, and /scoreboard objectives add|setdisplay sidebar,
// /scoreboard players set. Coordinates may be relative (~).
package net.minecraft.command;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.entity.EntityOtherPlayerMP;
import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.entity.Entity;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.projectile.EntityArrow;
import net.minecraft.scoreboard.ScoreObjective;
import net.minecraft.scoreboard.Scoreboard;
import net.minecraft.util.IChatComponent;
import net.minecraft.world.World;

public class CommandHandler {
    private static final Pattern MOTION = Pattern.compile("Motion:\\[([-\\d.]+),([-\\d.]+),([-\\d.]+)\\]");

    /** Runs the command (without its "/") for the sender; returns the answer for the chat (null: none). */
    public static String func_71556_a(Entity sender, String command) {
        World world = sender.field_70170_p;
        String[] a = command.trim().split(" +");
        try {
            if (a[0].equals("time") && a[1].equals("set")) {
                long time = a[2].equals("day") ? 1000L : a[2].equals("night") ? 13000L : Long.parseLong(a[2]);
                world.func_72912_H().func_76068_b(time);
                return "Set the time to " + time;
            }
            if (a[0].equals("tellraw")) {
                if (!a[1].equals("@a") && !a[1].equals(sender.func_70005_c_())) {
                    return "That player cannot be found";
                }
                IChatComponent line = IChatComponent.Serializer.func_150699_a(command.trim().split(" +", 3)[2]);
                ((EntityPlayerSP) sender).field_71174_a.handleChat(line, (byte) 1);
                return null;
            }
            if (a[0].equals("summon")) {
                String name = a.length > 5 && !a[5].startsWith("{") ? a[5] : "Steve";
                GameProfile profile = new GameProfile(EntityPlayer.func_175147_b(name), name);
                Entity entity = a[1].equals("Arrow") ? new EntityArrow(world) : a[1].equals("Item") ? new EntityItem(world)
                        : a[1].equals("Player") ? new EntityOtherPlayerMP(world, profile) : null;
                if (entity == null) {
                    return "Unable to summon object";
                }
                entity.func_70107_b(coordinate(a[2], sender.field_70165_t), coordinate(a[3], sender.field_70163_u),
                        coordinate(a[4], sender.field_70161_v));
                Matcher motion = MOTION.matcher(command.replace(" ", ""));
                if (motion.find()) {
                    entity.field_70159_w = Double.parseDouble(motion.group(1));
                    entity.field_70181_x = Double.parseDouble(motion.group(2));
                    entity.field_70179_y = Double.parseDouble(motion.group(3));
                }
                world.func_72838_d(entity);
                if (entity instanceof EntityOtherPlayerMP) {
                    ((EntityPlayerSP) sender).field_71174_a.addPlayer(profile);
                }
                return "Object successfully summoned";
            }
            Scoreboard scoreboard = world.func_96441_U();
            if (a[0].equals("scoreboard") && a[1].equals("objectives") && a[2].equals("add")) {
                ScoreObjective objective = scoreboard.func_96535_a(a[3]);
                objective.func_96681_a(a.length > 5 ? String.join(" ", Arrays.copyOfRange(a, 5, a.length)) : a[3]);
                return "Added new objective '" + a[3] + "' successfully";
            }
            if (a[0].equals("scoreboard") && a[1].equals("objectives") && a[2].equals("setdisplay") && a[3].equals("sidebar")) {
                scoreboard.func_96530_a(1, a.length > 4 ? scoreboard.func_96518_b(a[4]) : null);
                return "Set the display objective in slot 'sidebar'";
            }
            if (a[0].equals("scoreboard") && a[1].equals("players") && a[2].equals("set")) {
                ScoreObjective objective = scoreboard.func_96518_b(a[4]);
                if (objective == null) {
                    return "No objective was found by the name '" + a[4] + "'";
                }
                scoreboard.func_96529_a(a[3], objective).func_96647_c(Integer.parseInt(a[5]));
                return "Set score of " + a[4] + " for player " + a[3] + " to " + a[5];
            }
        } catch (RuntimeException e) {
            return "Invalid command: " + e;
        }
        return "Unknown command. Try /help for a list of commands";
    }

    private static double coordinate(String text, double base) {
        return text.startsWith("~") ? base + (text.length() > 1 ? Double.parseDouble(text.substring(1)) : 0.0D)
                : Double.parseDouble(text);
    }
}
