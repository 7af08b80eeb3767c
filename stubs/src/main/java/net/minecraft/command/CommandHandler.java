// Stand-in for Minecraft 1.8.9: the singleplayer server's commands, a few of them in their vanilla
// form: /time set <ticks|day|night>, /summon <Arrow|Item|Player> <x> <y> <z> [{Motion:[x,y,z]}]
// (Player is the stand-in's own: another player of the given name, default Steve, with the
// offline UUID of that name, listed in the tab list: /summon Player <x> <y> <z> [name]),
// /tellraw <player|@a> <json text>, /scoreboard objectives add|setdisplay sidebar,
// /scoreboard players set, /effect <player> instant_damage|7 [seconds] [amplifier],
// /replaceitem entity <player> slot.armor.head|chest|legs|feet|slot.hotbar.<0-8> <item> [amount] [data],
// /setblock <x> <y> <z> chest and /particle <name> <x> <y> <z> <dx> <dy> <dz> <speed> [count]. Players are
// @p (the sender) or a name. Coordinates may be relative (~).
package net.minecraft.command;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityOtherPlayerMP;
import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.client.particle.EntityFX;
import net.minecraft.entity.Entity;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.projectile.EntityArrow;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.potion.Potion;
import net.minecraft.scoreboard.ScoreObjective;
import net.minecraft.scoreboard.Scoreboard;
import net.minecraft.tileentity.TileEntityChest;
import net.minecraft.util.BlockPos;
import net.minecraft.util.IChatComponent;
import net.minecraft.world.World;

public class CommandHandler {
    private static final Pattern MOTION = Pattern.compile("Motion:\\[([-\\d.]+),([-\\d.]+),([-\\d.]+)\\]");
    private static final String[] ARMOR = {"slot.armor.feet", "slot.armor.legs", "slot.armor.chest", "slot.armor.head"};
    /** The particles the stand-in draws, by name, with their colour. */
    private static final Map<String, Integer> PARTICLES = new HashMap<String, Integer>();
    private static final Random RANDOM = new Random();

    static {
        PARTICLES.put("reddust", 0xFF0000);
        PARTICLES.put("flame", 0xFF9922);
        PARTICLES.put("happyVillager", 0x33DD33);
        PARTICLES.put("cloud", 0xFFFFFF);
    }

    /** Runs the command (without its "/") for the sender; returns the answer for the chat (null: none). */
    public static String func_71556_a(Entity sender, String command) {
        // Static, taking an Entity and answering with chat text, unlike vanilla's executeCommand,
        // which is an instance method on an ICommandSender that returns the number of successful
        // runs and sends its own feedback.
        World world = sender.field_70170_p;
        String[] a = command.trim().split(" +");
        try {
            if (a[0].equals("time") && a[1].equals("set")) {
                long time = a[2].equals("day") ? 1000L : a[2].equals("night") ? 13000L : Long.parseLong(a[2]);
                world.func_72912_H().func_76068_b(time);
                return "Set the time to " + time;
            }
            if (a[0].equals("tellraw")) {
                // Only @a or the sender's own name is accepted here, where vanilla takes any
                // online player or selector.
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
            if (a[0].equals("effect")) {
                EntityPlayer player = player(sender, a[1]);
                Potion potion = a[2].matches("\\d+") ? Potion.field_76425_a[Integer.parseInt(a[2])] : Potion.func_180142_b(a[2]);
                if (player == null) {
                    return "That player cannot be found";
                }
                // Only instant effects get through here, unlike vanilla /effect, which accepts
                // every registered effect, lasting ones included.
                if (potion == null || !potion.func_76403_b()) {
                    return "There is no such mob effect with ID " + a[2];
                }
                int amplifier = a.length > 4 ? Integer.parseInt(a[4]) : 0;
                // The effect is performed once on the spot, and the seconds argument only reaches
                // the answer text, whereas vanilla adds a PotionEffect to the entity.
                potion.func_76394_a(player, amplifier);
                return "Given " + potion.func_76393_a() + " (ID " + potion.field_76415_H + ") * " + amplifier + " to "
                        + player.func_70005_c_() + " for " + (a.length > 3 ? a[3] : "30") + " seconds";
            }
            if (a[0].equals("replaceitem") && a[1].equals("entity")) {
                EntityPlayer player = player(sender, a[2]);
                Item item = Item.func_111206_d(a[4]);
                if (player == null) {
                    return "That player cannot be found";
                }
                if (item == null) {
                    return "There is no such item with name " + a[4];
                }
                ItemStack stack = new ItemStack(item, a.length > 5 ? Integer.parseInt(a[5]) : 1, a.length > 6 ? Integer.parseInt(a[6]) : 0);
                int armor = Arrays.asList(ARMOR).indexOf(a[3]);
                int slot = armor >= 0 ? 100 + armor : a[3].matches("slot\\.hotbar\\.[0-8]") ? a[3].charAt(12) - '0' : -1;
                if (slot < 0) {
                    return "Could not replace slot " + a[3] + " with " + stack.field_77994_a + " * [" + item.getTextureName() + "]";
                }
                if (armor >= 0) {
                    player.field_71071_by.field_70460_b[armor] = stack;
                } else {
                    player.field_71071_by.field_70462_a[slot] = stack;
                }
                return "Replaced slot " + slot + " with " + stack.field_77994_a + " * [" + item.getTextureName() + "]";
            }
            if (a[0].equals("setblock")) {
                if (!a[4].replace("minecraft:", "").equals("chest")) {
                    return "There is no such block with name " + a[4];
                }
                world.func_175690_a(new BlockPos((int) Math.floor(coordinate(a[1], sender.field_70165_t)),
                        (int) Math.floor(coordinate(a[2], sender.field_70163_u)), (int) Math.floor(coordinate(a[3], sender.field_70161_v))),
                        new TileEntityChest());
                return "Block placed";
            }
            if (a[0].equals("particle")) {
                Integer colour = PARTICLES.get(a[1]);
                if (colour == null) {
                    return "Unknown effect name (" + a[1] + ")";
                }
                double x = coordinate(a[2], sender.field_70165_t), y = coordinate(a[3], sender.field_70163_u), z = coordinate(a[4], sender.field_70161_v);
                double dx = Double.parseDouble(a[5]), dy = Double.parseDouble(a[6]), dz = Double.parseDouble(a[7]);
                double speed = Double.parseDouble(a[8]);
                int count = a.length > 9 ? Integer.parseInt(a[9]) : 0;
                // Count 0 is one particle moving along (dx, dy, dz) at the speed; otherwise each is
                // spread around the point by (dx, dy, dz) and moves at a random speed.
                for (int i = 0; i < Math.max(1, count); i++) {
                    EntityFX particle = count == 0 ? new EntityFX(world, x, y, z, dx * speed, dy * speed, dz * speed)
                            : new EntityFX(world, x + RANDOM.nextGaussian() * dx, y + RANDOM.nextGaussian() * dy,
                                    z + RANDOM.nextGaussian() * dz, RANDOM.nextGaussian() * speed, RANDOM.nextGaussian() * speed,
                                    RANDOM.nextGaussian() * speed);
                    particle.func_70538_b((colour >> 16) / 255.0F, (colour >> 8 & 255) / 255.0F, (colour & 255) / 255.0F);
                    Minecraft.func_71410_x().field_71452_i.func_78873_a(particle);
                }
                return "Playing effect " + a[1] + " for " + count + " times";
            }
            Scoreboard scoreboard = world.func_96441_U();
            if (a[0].equals("scoreboard") && a[1].equals("objectives") && a[2].equals("add")) {
                ScoreObjective objective = scoreboard.func_96535_a(a[3]);
                // The criteria word in a[4] is not read, unlike vanilla, which fails for a
                // criterion it does not know.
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
            // Every runtime failure, such as a bad number or too few words, comes back as this one
            // text, where vanilla answers with the command's usage or a specific message.
            return "Invalid command: " + e;
        }
        return "Unknown command. Try /help for a list of commands";
    }

    /** @p is the sender; otherwise the player of that name in the sender's world, or null. */
    private static EntityPlayer player(Entity sender, String name) {
        if (name.equals("@p") && sender instanceof EntityPlayer) {
            return (EntityPlayer) sender;
        }
        for (EntityPlayer player : sender.field_70170_p.field_73010_i) {
            if (player.func_70005_c_().equals(name)) {
                return player;
            }
        }
        return null;
    }

    private static double coordinate(String text, double base) {
        return text.startsWith("~") ? base + (text.length() > 1 ? Double.parseDouble(text.substring(1)) : 0.0D)
                : Double.parseDouble(text);
    }
}
