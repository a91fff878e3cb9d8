/*
 * Loads messages.yml from the plugin data folder and turns message paths into colored chat text,
 * keeping the entries of its "tokens" section as global placeholders. A path is resolved by lines:
 * a YAML list gives one line per entry, and anything else gives a single line. Each line then goes
 * through format, which fills config tokens first, then the caller's key/value pairs, and finally
 * translates hex and & color codes. send, sendClickable, log and warn are the outputs, and log and
 * warn strip colors for the console. The constructor loads the file once; later edits show up only
 * after reload.
 */
package me.norrerio.foKoTH.message;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class MessageService
{
    /**
     * Captures the six hex digits after "&#"; for example "&#FF8800Hi" captures "FF8800".
     */
    private static final Pattern HEX_PATTERN = Pattern.compile("&#([A-Fa-f0-9]{6})");
    private final JavaPlugin plugin;
    private YamlConfiguration messages;
    /**
     * reload builds a fresh map and then swaps it in, so format only ever iterates a complete
     * token set.
     */
    private Map<String, String> tokens = Map.of();

    public MessageService(JavaPlugin plugin)
    {
        this.plugin = plugin;
        reload();
    }

    public void reload()
    {
        File file = new File(this.plugin.getDataFolder(), "messages.yml");
        this.messages = YamlConfiguration.loadConfiguration(file);
        Map<String, String> loaded = new HashMap<>();

        // A config with no tokens section leaves the map empty. getKeys(false) takes only direct
        // children, so "tokens.prefix" becomes the key "prefix".
        if (this.messages.isConfigurationSection("tokens"))
        {
            for (String key : this.messages.getConfigurationSection("tokens").getKeys(false))
            {
                loaded.put(key, this.messages.getString("tokens." + key, ""));
            }
        }

        this.tokens = loaded;
    }

    public void send(CommandSender sender, String path, String... replacements)
    {
        for (String line : lines(path, replacements))
        {
            sender.sendMessage(line);
        }
    }

    public void sendClickable(Player player, String path, String url, String... replacements)
    {
        // The lines are joined into one component so the whole multi-line message carries the
        // click action; fromLegacyText turns the § codes made by color into component styling.
        String text = String.join("\n", lines(path, replacements));
        TextComponent component = new TextComponent(TextComponent.fromLegacyText(text));
        component.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, url));
        player.spigot().sendMessage(component);
    }

    public List<String> lines(String path, String... replacements)
    {
        // When a list entry is not text, String.valueOf still renders it. When the path is absent,
        // the fallback text goes through the same formatting.
        Object raw = this.messages.get(path);
        List<String> result = new ArrayList<>();

        if (raw instanceof List<?> list)
        {
            for (Object entry : list)
            {
                result.add(format(String.valueOf(entry), replacements));
            }

            return result;
        }

        result.add(format(this.messages.getString(path, fallback(path)), replacements));
        return result;
    }

    public String raw(String path, String fallback)
    {
        return this.messages.getString(path, fallback);
    }

    public String format(String input, String... replacements)
    {
        if (input == null)
        {
            return "";
        }

        String out = input;

        // Config tokens are filled before caller pairs, so a token value that contains "{field}"
        // still gets the caller's value, while a caller value that contains "{prefix}" stays
        // literal.
        for (Map.Entry<String, String> token : this.tokens.entrySet())
        {
            out = out.replace("{" + token.getKey() + "}", token.getValue());
        }

        // Replacements are read as pairs: ("field", "name") turns "{field}" into "name". A
        // trailing unpaired key is ignored because i + 1 must be in range, and a null value
        // becomes empty text.
        for (int i = 0; i + 1 < replacements.length; i += 2)
        {
            out = out.replace("{" + replacements[i] + "}", replacements[i + 1] == null ? "" : replacements[i + 1]);
        }

        // Color runs last, so codes that arrive inside token or caller values are translated too.
        return color(out);
    }

    public String plain(String input, String... replacements)
    {
        return ChatColor.stripColor(format(input, replacements));
    }

    public String strip(String input)
    {
        return ChatColor.stripColor(color(input == null ? "" : input));
    }

    public void log(String path, String... replacements)
    {
        String raw = this.messages.getString(path, fallback(path));
        this.plugin.getLogger().info(plain(raw, replacements));
    }

    public void warn(String path, String... replacements)
    {
        String raw = this.messages.getString(path, fallback(path));
        this.plugin.getLogger().warning(plain(raw, replacements));
    }

    private String color(String input)
    {
        Matcher matcher = HEX_PATTERN.matcher(input);
        StringBuffer buffer = new StringBuffer();

        while (matcher.find())
        {
            matcher.appendReplacement(buffer, ChatColor.of("#" + matcher.group(1)).toString());
        }

        matcher.appendTail(buffer);
        // Once hex codes are converted, the remaining & codes such as "&a" become § sequences.
        return ChatColor.translateAlternateColorCodes('&', buffer.toString());
    }

    private String fallback(String path)
    {
        // An absent key shows up in chat as, for example, "{prefix}editor.prompt", which format
        // then expands with the prefix token.
        return "{prefix}" + path;
    }
}
