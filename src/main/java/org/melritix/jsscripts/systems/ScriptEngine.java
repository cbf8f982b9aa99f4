/*
 * Runs user JavaScript inside the Minecraft server with Rhino. init builds one shared global scope
 * that holds a wrapped ScriptApi under __API, plus small JS helper objects (Server, Player, World,
 * Events and the timer functions) that forward to it. run executes each script in its own scope
 * layered over the globals. The thread-local CURRENT_SCRIPT tags every timer and join listener a
 * script registers, so stop can later remove them by name. tick advances a private tick counter
 * and fires due timers, and firePlayerJoin calls the join listeners; both route callbacks through
 * executeSafely, which records failures per script in scriptErrors.
 */
package org.melritix.jsscripts.systems;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.item.ItemStack;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public final class ScriptEngine {

    /**
     * Set by init. While it is null, tick does nothing and the ScriptApi world calls return early.
     */
    private static MinecraftServer server;
    /**
     * Null until init has created it. run and tick both return immediately without it.
     */
    private static ScriptableObject globalScope;
    /**
     * Keys are script names as passed to run; the key set serves as the set of running scripts.
     */
    private static final ConcurrentHashMap<String, Script> loadedScripts = new ConcurrentHashMap<>();
    private static final AtomicInteger taskIdCounter = new AtomicInteger(0);
    /**
     * Copy-on-write, so tick can loop over a snapshot while callbacks add or clear tasks during
     * that loop.
     */
    private static final List<ScheduledTask> tasks = new CopyOnWriteArrayList<>();
    /**
     * The engine's own tick count. It is seeded from the server in init and raised by one per tick
     * call, and every timer's due time is expressed in it.
     */
    private static int currentTick = 0;
    /**
     * Names the script whose code is currently executing on this thread, so API calls made from
     * that code can record which script owns a new timer or listener.
     */
    private static final ThreadLocal<String> CURRENT_SCRIPT = new ThreadLocal<>();
    private record EventListener(String scriptName, Function fn) {}
    private static final List<EventListener> joinListeners = new CopyOnWriteArrayList<>();
    /**
     * Holds the last error per script name, which the editor-data request handler reads.
     */
    public static final ConcurrentHashMap<String, String> scriptErrors = new ConcurrentHashMap<>();
    /**
     * executeAtTick is the absolute tick at which the task fires. An interval above zero
     * reschedules the task after each run; zero makes it one-shot.
     */
    private record ScheduledTask(int id, String scriptName, int executeAtTick, int interval, Function callback, Scriptable scope) {}

    public static void init(MinecraftServer srv) {
        server = srv;
        currentTick = server.getTickCount();
        Context cx = Context.enter();
        try {
            // -1 selects Rhino's interpreted mode instead of compiling to Java bytecode. run and
            // executeSafely set the same level on their own contexts.
            cx.setOptimizationLevel(-1);
            globalScope = cx.initStandardObjects();

            // API-Wrapper injizieren
            Object wrappedApi = Context.javaToJS(new ScriptApi(), globalScope);
            ScriptableObject.putProperty(globalScope, "__API", wrappedApi);

            // JS-seitige Makronamespaces anlegen
            String bootCode = "var log = function(msg) { __API.log(msg); };\n" +
                    "var setTimeout = function(fn, ticks) { return __API.setTimeout(fn, ticks); };\n" +
                    "var setInterval = function(fn, ticks) { return __API.setInterval(fn, ticks); };\n" +
                    "var clearTimeout = function(id) { __API.clearTask(id); };\n" +
                    "var clearInterval = clearTimeout;\n" +
                    "var Server = {\n" +
                    "  runCommand: function(cmd) { __API.runCommand(cmd); },\n" +
                    "  broadcast: function(msg) { __API.broadcast(msg); },\n" +
                    "  getPlayers: function() { return __API.getPlayers(); },\n" +
                    "  getPlayer: function(name) { return __API.getPlayer(name); }\n" +
                    "};\n" +
                    "var Player = {\n" +
                    "  teleport: function(name, x, y, z) { __API.teleport(name, x, y, z); },\n" +
                    "  giveItem: function(name, id, count) { __API.giveItem(name, id, count); },\n" +
                    "  getPos: function(name) { return __API.getPos(name); },\n" +
                    "  sendActionBar: function(name, text) { __API.sendActionBar(name, text); },\n" +
                    "  sendTitle: function(name, title, sub, inT, stayT, outT) { __API.sendTitle(name, title, sub, inT, stayT, outT); }\n" +
                    "};\n" +
                    "var World = {\n" +
                    "  setBlock: function(x, y, z, id) { __API.setBlock(x, y, z, id); },\n" +
                    "  strikeLightning: function(x, y, z) { __API.strikeLightning(x, y, z); },\n" +
                    "  spawnParticle: function(id, x, y, z, c, dx, dy, dz, s) { __API.spawnParticle(id, x, y, z, c, dx, dy, dz, s); },\n" +
                    "  playSound: function(id, x, y, z, vol, p) { __API.playSound(id, x, y, z, vol, p); }\n" +
                    "};\n" +
                    "var Events = {\n" +
                    "  onJoin: function(fn) { __API.onJoin(fn); }\n" +
                    "};\n";

            // Evaluated in the global scope, so these vars become properties of globalScope, which
            // every script's scope inherits through its prototype.
            cx.evaluateString(globalScope, bootCode, "boot.js", 1, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each Context.enter in this class is paired with exit in a finally block, so the
            // thread's context count stays balanced even when evaluation throws.
            Context.exit();
        }
    }

    public static void tick() {
        if (server == null || globalScope == null) return;
        // The counter is raised first, so a task due at tick N runs on the first tick call that
        // brings the counter to N or beyond. A setTimeout(fn, 0) made at counter 100 therefore
        // fires on the next call, at 101.
        currentTick++;

        List<ScheduledTask> toRemove = new ArrayList<>();
        List<ScheduledTask> toAdd = new ArrayList<>();
        for (var task : tasks) {
            // The loop walks the snapshot taken when it started, so this second check against the
            // live list skips tasks that an earlier callback in the same pass has cleared.
            if (currentTick < task.executeAtTick || tasks.stream().noneMatch(t -> t.id == task.id)) continue;
            toRemove.add(task);
            // The callback runs before any rescheduling, so a clearInterval it makes on its own id
            // is detected just below.
            executeSafely(task.scriptName, task.callback, task.scope, new Object[]{});

            // Intervall nur neu planen, wenn der Callback die Aufgabe nicht selbst entfernt hat
            boolean notCancelled = tasks.stream().anyMatch(t -> t.id == task.id);
            if (task.interval > 0 && notCancelled) {
                // The copy keeps the same id, so the id the script holds still clears it. For
                // example, an interval of 20 that fires at tick 120 is requeued for tick 140.
                toAdd.add(new ScheduledTask(task.id, task.scriptName, currentTick + task.interval, task.interval, task.callback, task.scope));
            }
        }
        // Changes are applied after the loop: finished entries are removed first and requeued
        // copies are then appended, so a repeating task ends up with exactly one entry.
        tasks.removeAll(toRemove);
        tasks.addAll(toAdd);
    }

    public static void firePlayerJoin(ServerPlayer player) {
        String playerName = player.getScoreboardName();
        for (var listener : joinListeners) {
            // Each listener gets the player's scoreboard name as its only argument and runs in the
            // scope where the JS function was defined. Because executeSafely catches errors per
            // call, one failing listener does not stop the others.
            executeSafely(listener.scriptName, listener.fn, listener.fn.getParentScope(), new Object[]{playerName});
        }
    }

    /**
     * Shared callback runner. It sets CURRENT_SCRIPT so any timers or listeners created inside the
     * callback belong to the same script, and it turns exceptions into scriptErrors entries
     * instead of letting them escape into the caller's loop.
     */
    private static void executeSafely(String scriptName, Function fn, Scriptable scope, Object[] args) {
        CURRENT_SCRIPT.set(scriptName);
        Context cx = Context.enter();
        try {
            cx.setOptimizationLevel(-1);
            // The function's defining scope serves as both its scope and its this.
            fn.call(cx, scope, scope, args);
        } catch (RhinoException re) {
            String err = "Line " + re.lineNumber() + ": " + re.details();
            scriptErrors.put(scriptName, err);
            System.err.println("[JsScripts] Callback error in " + scriptName + " -> " + err);
        } catch (Exception e) {
            scriptErrors.put(scriptName, e.getMessage() != null ? e.getMessage() : e.toString());
        } finally {
            CURRENT_SCRIPT.remove();
            Context.exit();
        }
    }

    public static void run(String name, String code) {
        if (globalScope == null) return;
        // Stopping first drops the timers and join listeners left by an earlier run under the same
        // name, so a restart does not double them. The old error entry is cleared as well.
        stop(name);
        scriptErrors.remove(name);

        CURRENT_SCRIPT.set(name);
        Context cx = Context.enter();
        try {
            cx.setOptimizationLevel(-1);

            // Each script gets a fresh top-level object whose prototype is the global scope. Its
            // own top-level vars land in this object and stay separate from other scripts, while
            // names such as Server or log resolve through the prototype.
            Scriptable localScope = cx.newObject(globalScope);
            localScope.setPrototype(globalScope);
            localScope.setParentScope(null);

            Script script = cx.compileString(code, name, 1, null);
            // The name is recorded before exec, so a script that compiles but throws while
            // executing still counts as running, while a syntax error keeps it out of the running
            // set.
            loadedScripts.put(name, script);
            // Top-level code runs once here. Anything that should keep going afterwards must be
            // registered as a timer or join listener during this call.
            script.exec(cx, localScope);

        } catch (RhinoException re) {
            String err = "Line " + re.lineNumber() + ": " + re.details();
            scriptErrors.put(name, err);
            System.err.println("[JsScripts] Launch error in " + name + " -> " + err);
        } catch (Exception e) {
            scriptErrors.put(name, e.getMessage() != null ? e.getMessage() : e.toString());
        } finally {
            CURRENT_SCRIPT.remove();
            Context.exit();
        }
    }

    public static void stop(String name) {
        if (name == null) return;
        // Removes the timers and join listeners tagged with this name, then drops the name from
        // the running set.
        tasks.removeIf(t -> name.equals(t.scriptName));
        joinListeners.removeIf(l -> name.equals(l.scriptName));
        loadedScripts.remove(name);
    }

    public static Set<String> getRunningScripts() {
        // Returns the live key-set view of the map, so it reflects later runs and stops rather
        // than being a snapshot.
        return loadedScripts.keySet();
    }

    /**
     * Each public method here can be reached from JS through __API. Arguments arrive as plain
     * Objects and are checked with instanceof Number or converted with Context.toString, and
     * defaults apply where a number is missing.
     */
    public static class ScriptApi {
        public void log(Object msg) { System.out.println("[JsScripts] " + Context.toString(msg)); }
        /**
         * The owner comes from CURRENT_SCRIPT, so this must be called while run or executeSafely
         * is active for stop to find the listener later.
         */
        public void onJoin(Function fn) { joinListeners.add(new EventListener(CURRENT_SCRIPT.get(), fn)); }
        public int setTimeout(Function fn, Object t) {
            // A non-numeric delay counts as 0 ticks. Ids come from incrementAndGet, so they start
            // at 1.
            int ticks = t instanceof Number n ? n.intValue() : 0;
            int id = taskIdCounter.incrementAndGet();
            tasks.add(new ScheduledTask(id, CURRENT_SCRIPT.get(), currentTick + ticks, 0, fn, fn.getParentScope()));
            return id;
        }
        public int setInterval(Function fn, Object t) {
            int ticks = t instanceof Number n ? n.intValue() : 0;
            int id = taskIdCounter.incrementAndGet();
            // The delay is also the repeat period, so setInterval(fn, 0) gets interval 0 and fires
            // just once, like a timeout.
            tasks.add(new ScheduledTask(id, CURRENT_SCRIPT.get(), currentTick + ticks, ticks, fn, fn.getParentScope()));
            return id;
        }
        public void clearTask(Object idObj) {
            // Non-numeric ids are ignored. Any task with a matching id is removed, whichever
            // script created it.
            if (idObj instanceof Number n) tasks.removeIf(t -> t.id == n.intValue());
        }
        public void runCommand(Object cmd) {
            if (server != null) server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), Context.toString(cmd));
        }
        public void broadcast(Object msg) {
            if (server != null) server.getPlayerList().broadcastSystemMessage(Component.literal(Context.toString(msg)), false);
        }
        public List<ServerPlayer> getPlayers() {
            return server != null ? server.getPlayerList().getPlayers() : List.of();
        }
        public ServerPlayer getPlayer(Object nameObj) {
            if (server == null) return null;
            // Returns null for an unknown or offline name. Every per-player helper below uses this
            // lookup and does nothing on null.
            return server.getPlayerList().getPlayerByName(Context.toString(nameObj));
        }
        public void teleport(Object nameObj, Object x, Object y, Object z) {
            var player = getPlayer(nameObj);
            // All three coordinates must be JS numbers; otherwise the teleport is skipped.
            if (player != null && x instanceof Number nx && y instanceof Number ny && z instanceof Number nz) {
                player.teleportTo(nx.doubleValue(), ny.doubleValue(), nz.doubleValue());
            }
        }
        public void giveItem(Object nameObj, Object idObj, Object countObj) {
            var player = getPlayer(nameObj);
            if (player != null) {
                var id = Identifier.parse(Context.toString(idObj));
                var item = BuiltInRegistries.ITEM.getValue(id);
                // Unbekannte IDs liefern den Registry-Standardwert (Luft)
                if (item != BuiltInRegistries.ITEM.getValue(Identifier.parse("minecraft:air"))) {
                    // The count defaults to 1 when it is not a number.
                    int count = countObj instanceof Number n ? n.intValue() : 1;
                    var stack = new ItemStack(item, count);
                    player.getInventory().add(stack);
                }
            }
        }
        public Object getPos(Object nameObj) {
            var player = getPlayer(nameObj);
            // Returned as a Java double array of x, y and z, or null when the player is not found.
            if (player != null) return new double[]{player.getX(), player.getY(), player.getZ()};
            return null;
        }
        public void sendActionBar(Object nameObj, Object textObj) {
            var player = getPlayer(nameObj);
            if (player != null) {
                // The true flag shows the text on the action bar instead of in chat.
                player.sendSystemMessage(Component.literal(Context.toString(textObj)), true);
            }
        }
        public void sendTitle(Object n, Object t, Object s, Object in, Object stay, Object out) {
            var player = getPlayer(n);
            if (player != null) {
                // Fade-in, stay and fade-out default to 10, 70 and 20 ticks when they are not
                // given as numbers.
                int inT = in instanceof Number num ? num.intValue() : 10;
                int stayT = stay instanceof Number num ? num.intValue() : 70;
                int outT = out instanceof Number num ? num.intValue() : 20;

                player.connection.send(new ClientboundSetTitlesAnimationPacket(inT, stayT, outT));
                // Timing is sent first. The subtitle goes out only when it is non-null and
                // non-empty, and it is sent ahead of the title text.
                if (s != null && !Context.toString(s).isEmpty()) {
                    player.connection.send(new ClientboundSetSubtitleTextPacket(Component.literal(Context.toString(s))));
                }
                player.connection.send(new ClientboundSetTitleTextPacket(Component.literal(Context.toString(t))));
            }
        }
        public void setBlock(Object x, Object y, Object z, Object id) {
            if (server == null || !(x instanceof Number nx) || !(y instanceof Number ny) || !(z instanceof Number nz)) return;
            var level = server.overworld();
            // containing floors each coordinate, so (1.7, 64, -0.5) becomes block (1, 64, -1).
            // Blocks are placed in the overworld.
            var pos = BlockPos.containing(nx.doubleValue(), ny.doubleValue(), nz.doubleValue());
            var block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(Context.toString(id)));
            // Luft nur setzen, wenn sie ausdrücklich angefordert wurde
            if (block != BuiltInRegistries.BLOCK.getValue(Identifier.parse("minecraft:air")) || Context.toString(id).equals("minecraft:air")) {
                level.setBlockAndUpdate(pos, block.defaultBlockState());
            }
        }
        public void strikeLightning(Object x, Object y, Object z) {
            if (server == null || !(x instanceof Number nx) || !(y instanceof Number ny) || !(z instanceof Number nz)) return;
            var level = server.overworld();
            var lightning = new LightningBolt(EntityType.LIGHTNING_BOLT, level);
            // The bolt is created in the overworld and moved to the exact double coordinates
            // before it is added as an entity.
            lightning.setPos(nx.doubleValue(), ny.doubleValue(), nz.doubleValue());
            level.addFreshEntity(lightning);
        }
        public void spawnParticle(Object idObj, Object x, Object y, Object z, Object countObj, Object dx, Object dy, Object dz, Object speedObj) {
            if (server == null || !(x instanceof Number nx) || !(y instanceof Number ny) || !(z instanceof Number nz)) return;
            var level = server.overworld();
            var id = Identifier.parse(Context.toString(idObj));
            var type = BuiltInRegistries.PARTICLE_TYPE.getValue(id);
            // Particle types that are not a SimpleParticleType are ignored. The count defaults to
            // 1, and the spread and speed default to 0.
            if (type instanceof SimpleParticleType pt) {
                int count = countObj instanceof Number n ? n.intValue() : 1;
                double ddx = dx instanceof Number n ? n.doubleValue() : 0;
                double ddy = dy instanceof Number n ? n.doubleValue() : 0;
                double ddz = dz instanceof Number n ? n.doubleValue() : 0;
                double speed = speedObj instanceof Number n ? n.doubleValue() : 0;
                level.sendParticles(pt, nx.doubleValue(), ny.doubleValue(), nz.doubleValue(), count, ddx, ddy, ddz, speed);
            }
        }
        public void playSound(Object idObj, Object x, Object y, Object z, Object volObj, Object pitchObj) {
            if (server == null || !(x instanceof Number nx) || !(y instanceof Number ny) || !(z instanceof Number nz)) return;
            var level = server.overworld();
            var id = Identifier.parse(Context.toString(idObj));
            var sound = BuiltInRegistries.SOUND_EVENT.getValue(id);
            if (sound != null) {
                float vol = volObj instanceof Number n ? n.floatValue() : 1f;
                float pitch = pitchObj instanceof Number n ? n.floatValue() : 1f;
                // Volume and pitch default to 1, and the sound plays on the MASTER channel at the
                // given overworld position.
                level.playSound(null, nx.doubleValue(), ny.doubleValue(), nz.doubleValue(), sound, SoundSource.MASTER, vol, pitch);
            }
        }
    }

    public static List<String> getAutocompleteSuggestions() {
        List<String> suggestions = new ArrayList<>();
        suggestions.addAll(List.of("function", "var", "let", "const", "if", "else", "for", "while", "return", "true", "false", "null"));
        suggestions.addAll(List.of("Server", "Player", "World", "Events", "log", "setTimeout", "setInterval", "clearTimeout", "clearInterval"));
        // Merges fixed keywords, the global helper names, and the name of every public method
        // declared on ScriptApi, found by reflection (such as teleport or giveItem).
        for (var method : ScriptApi.class.getDeclaredMethods()) {
            if (Modifier.isPublic(method.getModifiers())) {
                suggestions.add(method.getName());
            }
        }
        // distinct drops the duplicate 'log', which is both a helper name and an API method.
        // sorted uses natural string order, so capitalised names such as Events come before
        // lowercase ones such as clearInterval, whatever order reflection returned.
        return suggestions.stream().distinct().sorted().toList();
    }
}
