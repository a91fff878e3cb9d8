/* Stand-in for the Paper server, written from FoKoTH's calls: it is not a Minecraft server. */
package standin;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;
import org.bukkit.entity.TextDisplay;
import org.bukkit.inventory.ItemStack;

/** A world without terrain: it holds the text displays and dropped items that `show world` lists. */
final class StandInWorld implements World {
    private final StandInServer server;
    private final String name;

    StandInWorld(StandInServer server, String name) {
        this.server = server;
        this.name = name;
    }

    @Override public String getName() { return name; }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        Location location = new Location(this, x, y, z);
        return () -> location.clone();
    }

    @Override
    public <T extends Entity> T spawn(Location location, Class<T> type) {
        // This stub spawns only text displays and throws for any other class, unlike Paper, which
        // spawns many entity types.
        if (type != TextDisplay.class) throw new IllegalArgumentException("Cannot spawn " + type.getSimpleName());
        Thing display = new Thing(location.clone(), null);
        synchronized (server.things) {
            server.things.add(display);
        }
        return type.cast(display);
    }

    @Override
    public void dropItemNaturally(Location location, ItemStack item) {
        // The item lands exactly at the location here, unlike Paper, which adds a random offset.
        synchronized (server.things) {
            server.things.add(new Thing(location.clone(), item.clone()));
        }
    }

    /** A text display, or a dropped item when item is set. */
    final class Thing implements TextDisplay {
        final Location location;
        final ItemStack item;
        String text = "";

        Thing(Location location, ItemStack item) {
            this.location = location;
            this.item = item;
        }

        @Override public void setText(String text) { this.text = text; }
        /**
         * These setters are ignored in this stub, unlike Paper, where they change rendering and
         * saving.
         */
        @Override public void setSeeThrough(boolean seeThrough) { }
        @Override public void setBillboard(Display.Billboard billboard) { }
        @Override public void setPersistent(boolean persistent) { }

        @Override
        public void remove() {
            synchronized (server.things) {
                server.things.remove(this);
            }
        }

        @Override
        public String toString() {
            String at = String.format("%s %.1f %.1f %.1f", name, location.getX(), location.getY(), location.getZ());
            return item == null ? "text display at " + at + ": " + text : "dropped item at " + at + ": " + StandInInventory.describe(item);
        }
    }
}
