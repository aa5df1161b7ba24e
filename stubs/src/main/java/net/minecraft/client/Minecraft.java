/*
 * STAND-IN for the game's client: nothing of it is used but its type.
 */
package net.minecraft.client;

/** The game client. */
public class Minecraft {}
