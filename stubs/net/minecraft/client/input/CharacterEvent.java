// Stand-in of Minecraft, so that the mod runs here without the game.
package net.minecraft.client.input;

public record CharacterEvent(int codepoint) {
    public boolean isAllowedChatCharacter() {
        return codepoint >= ' ' && codepoint != 127 && codepoint != '§';
    }

    public String codepointAsString() {
        return Character.toString(codepoint);
    }
}
