// Stand-in for Minecraft 1.8.9: which attributes a vertex carries besides its position.
package net.minecraft.client.renderer.vertex;

public class VertexFormat {
    private final boolean texture;
    private final boolean color;

    public VertexFormat(boolean texture, boolean color) {
        this.texture = texture;
        this.color = color;
    }

    public boolean hasTexture() {
        return texture;
    }

    public boolean hasColor() {
        return color;
    }
}
