/*
 * Defines every custom payload the mod exchanges. Each payload is a record with an id in the
 * jsscripts namespace and a StreamCodec that writes the fields in the order they are listed in
 * composite and reads them back in that same order. Client-to-server records carry requests from
 * the client, and server-to-client records carry listings, editor contents and notices.
 * registerPayloads binds each payload type to its codec for the one direction it travels. Both
 * sides must register the same codecs, because decoding relies on the exact field order and types
 * the encoder wrote.
 */
package org.melritix.jsscripts.networking;

import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class JsSNetworking {

    /**
     * Builds the id jsscripts:<name>. The name must use only the characters Minecraft allows in an
     * identifier path, or creating the id throws when the class loads.
     */
    private static <T extends CustomPacketPayload> CustomPacketPayload.Type<T> payloadType(String name) {
        return new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("jsscripts", name));
    }

    // Client -> Server

    public record RequestList(String directory) implements CustomPacketPayload {
        /**
         * Asks for the listing of one folder relative to the scripts root, with the empty string
         * standing for the root. The scripts screen expects a ScriptsList back.
         */
        public static final Type<RequestList> TYPE = payloadType("request_list");
        /**
         * composite encodes the single field with STRING_UTF8, which writes a length and then the
         * UTF-8 bytes, and decodes it by passing the value to the record constructor.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, RequestList> CODEC = StreamCodec.composite(ByteBufCodecs.STRING_UTF8, RequestList::directory, RequestList::new);
        @Override public Type<RequestList> type() { return TYPE; }
    }

    /**
     * Sends a whole script body together with its relative path. STRING_UTF8 caps each string at
     * 32767 characters, so longer code fails to encode and cannot be sent in one payload.
     */
    public record SaveScript(String path, String code) implements CustomPacketPayload {
        public static final Type<SaveScript> TYPE = payloadType("save_script");
        public static final StreamCodec<RegistryFriendlyByteBuf, SaveScript> CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, SaveScript::path, ByteBufCodecs.STRING_UTF8, SaveScript::code, SaveScript::new);
        @Override public Type<SaveScript> type() { return TYPE; }
    }

    /**
     * The flag is the directory value from the listed ScriptEntry, as ScriptsScreen sends it, so
     * the receiver gets the kind of entry together with its path.
     */
    public record DeleteEntry(String path, boolean directory) implements CustomPacketPayload {
        public static final Type<DeleteEntry> TYPE = payloadType("delete_entry");
        public static final StreamCodec<RegistryFriendlyByteBuf, DeleteEntry> CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, DeleteEntry::path, ByteBufCodecs.BOOL, DeleteEntry::directory, DeleteEntry::new);
        @Override public Type<DeleteEntry> type() { return TYPE; }
    }

    /**
     * Sent both for an existing file and for a new name typed into the scripts screen, so the path
     * may not exist on the server yet.
     */
    public record OpenEditorRequest(String path) implements CustomPacketPayload {
        public static final Type<OpenEditorRequest> TYPE = payloadType("open_editor_request");
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenEditorRequest> CODEC = StreamCodec.composite(ByteBufCodecs.STRING_UTF8, OpenEditorRequest::path, OpenEditorRequest::new);
        @Override public Type<OpenEditorRequest> type() { return TYPE; }
    }

    /**
     * Carries only the path. The scripts screen picks between this and StopScript from the running
     * flag of its last listing.
     */
    public record RunScript(String path) implements CustomPacketPayload {
        public static final Type<RunScript> TYPE = payloadType("run_script");
        public static final StreamCodec<RegistryFriendlyByteBuf, RunScript> CODEC = StreamCodec.composite(ByteBufCodecs.STRING_UTF8, RunScript::path, RunScript::new);
        @Override public Type<RunScript> type() { return TYPE; }
    }

    /**
     * Same single-path layout as RunScript; the client learns the outcome only through a later
     * ScriptStopped and a re-listing.
     */
    public record StopScript(String path) implements CustomPacketPayload {
        public static final Type<StopScript> TYPE = payloadType("stop_script");
        public static final StreamCodec<RegistryFriendlyByteBuf, StopScript> CODEC = StreamCodec.composite(ByteBufCodecs.STRING_UTF8, StopScript::path, StopScript::new);
        @Override public Type<StopScript> type() { return TYPE; }
    }

    /**
     * Carries no new value, only the path, so the desired on or off state is never part of the
     * payload.
     */
    public record ToggleAuto(String path) implements CustomPacketPayload {
        public static final Type<ToggleAuto> TYPE = payloadType("toggle_auto");
        public static final StreamCodec<RegistryFriendlyByteBuf, ToggleAuto> CODEC = StreamCodec.composite(ByteBufCodecs.STRING_UTF8, ToggleAuto::path, ToggleAuto::new);
        @Override public Type<ToggleAuto> type() { return TYPE; }
    }

    /**
     * The client passes the matching EditorDataResponse on only to an open JsSEditorScreen and
     * drops it otherwise.
     */
    public record RequestEditorData(String path) implements CustomPacketPayload {
        public static final Type<RequestEditorData> TYPE = payloadType("request_editor_data");
        public static final StreamCodec<RegistryFriendlyByteBuf, RequestEditorData> CODEC = StreamCodec.composite(ByteBufCodecs.STRING_UTF8, RequestEditorData::path, RequestEditorData::new);
        @Override public Type<RequestEditorData> type() { return TYPE; }
    }

    // Server -> Client

    public record OpenMenu(String directory) implements CustomPacketPayload {
        /**
         * The server's order to show the scripts screen on a folder. The new screen then requests
         * that folder's listing itself.
         */
        public static final Type<OpenMenu> TYPE = payloadType("open_menu");
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenMenu> CODEC = StreamCodec.composite(ByteBufCodecs.STRING_UTF8, OpenMenu::directory, OpenMenu::new);
        @Override public Type<OpenMenu> type() { return TYPE; }
    }

    /**
     * Carries a path with the text for the editor. The content uses STRING_UTF8 as well, so the
     * same 32767-character cap applies.
     */
    public record OpenEditor(String path, String content) implements CustomPacketPayload {
        public static final Type<OpenEditor> TYPE = payloadType("open_editor");
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenEditor> CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, OpenEditor::path, ByteBufCodecs.STRING_UTF8, OpenEditor::content, OpenEditor::new);
        @Override public Type<OpenEditor> type() { return TYPE; }
    }

    /**
     * The path travels with the notice, but the client ignores it and re-lists whatever folder the
     * scripts screen is showing.
     */
    public record ScriptStarted(String path) implements CustomPacketPayload {
        public static final Type<ScriptStarted> TYPE = payloadType("script_started");
        public static final StreamCodec<RegistryFriendlyByteBuf, ScriptStarted> CODEC = StreamCodec.composite(ByteBufCodecs.STRING_UTF8, ScriptStarted::path, ScriptStarted::new);
        @Override public Type<ScriptStarted> type() { return TYPE; }
    }

    /**
     * Handled exactly like ScriptStarted on the client: it only triggers a refresh of an open
     * scripts screen.
     */
    public record ScriptStopped(String path) implements CustomPacketPayload {
        public static final Type<ScriptStopped> TYPE = payloadType("script_stopped");
        public static final StreamCodec<RegistryFriendlyByteBuf, ScriptStopped> CODEC = StreamCodec.composite(ByteBufCodecs.STRING_UTF8, ScriptStopped::path, ScriptStopped::new);
        @Override public Type<ScriptStopped> type() { return TYPE; }
    }

    /**
     * The suggestions are encoded as a count followed by each string, and then the error string.
     * Neither field may be null, since these codecs have no marker for an absent value.
     */
    public record EditorDataResponse(List<String> suggestions, String error) implements CustomPacketPayload {
        public static final Type<EditorDataResponse> TYPE = payloadType("editor_data_response");
        public static final StreamCodec<RegistryFriendlyByteBuf, EditorDataResponse> CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), EditorDataResponse::suggestions,
                ByteBufCodecs.STRING_UTF8, EditorDataResponse::error, EditorDataResponse::new);
        @Override public Type<EditorDataResponse> type() { return TYPE; }
    }

    /**
     * One row of a listing rather than a payload: it has no type and travels only inside
     * ScriptsList. auto and running matter only for files, because the screen draws neither for a
     * directory.
     */
    public record ScriptEntry(String path, boolean directory, boolean auto, boolean running) {
        public static final StreamCodec<RegistryFriendlyByteBuf, ScriptEntry> CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, ScriptEntry::path, ByteBufCodecs.BOOL, ScriptEntry::directory,
                ByteBufCodecs.BOOL, ScriptEntry::auto, ByteBufCodecs.BOOL, ScriptEntry::running, ScriptEntry::new);
    }

    /**
     * The directory names the folder the entries belong to. The screen adopts it as its current
     * folder and resets the page when it differs. The entries are encoded as a count followed by
     * the four fields of each entry.
     */
    public record ScriptsList(String directory, List<ScriptEntry> entries) implements CustomPacketPayload {
        public static final Type<ScriptsList> TYPE = payloadType("scripts_list");
        public static final StreamCodec<RegistryFriendlyByteBuf, ScriptsList> CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, ScriptsList::directory, ScriptEntry.CODEC.apply(ByteBufCodecs.list()), ScriptsList::entries, ScriptsList::new);
        @Override public Type<ScriptsList> type() { return TYPE; }
    }

    /**
     * Called from the common initializer, which runs on both client and server. Each type is
     * registered only for the direction it travels, so the senders in JsSNetworkingClient must
     * match the client-to-server list below.
     */
    public static void registerPayloads() {
        PayloadTypeRegistry.playC2S().register(RequestList.TYPE, RequestList.CODEC);
        PayloadTypeRegistry.playC2S().register(SaveScript.TYPE, SaveScript.CODEC);
        PayloadTypeRegistry.playC2S().register(DeleteEntry.TYPE, DeleteEntry.CODEC);
        PayloadTypeRegistry.playC2S().register(OpenEditorRequest.TYPE, OpenEditorRequest.CODEC);
        PayloadTypeRegistry.playC2S().register(RunScript.TYPE, RunScript.CODEC);
        PayloadTypeRegistry.playC2S().register(StopScript.TYPE, StopScript.CODEC);
        PayloadTypeRegistry.playC2S().register(ToggleAuto.TYPE, ToggleAuto.CODEC);
        PayloadTypeRegistry.playC2S().register(RequestEditorData.TYPE, RequestEditorData.CODEC);

        PayloadTypeRegistry.playS2C().register(OpenMenu.TYPE, OpenMenu.CODEC);
        PayloadTypeRegistry.playS2C().register(OpenEditor.TYPE, OpenEditor.CODEC);
        PayloadTypeRegistry.playS2C().register(ScriptStarted.TYPE, ScriptStarted.CODEC);
        PayloadTypeRegistry.playS2C().register(ScriptStopped.TYPE, ScriptStopped.CODEC);
        PayloadTypeRegistry.playS2C().register(EditorDataResponse.TYPE, EditorDataResponse.CODEC);
        PayloadTypeRegistry.playS2C().register(ScriptsList.TYPE, ScriptsList.CODEC);
    }
}
