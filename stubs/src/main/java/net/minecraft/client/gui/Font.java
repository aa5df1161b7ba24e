/*
 * STAND-IN for the game's font: there is no renderer, so it draws nothing.
 */
package net.minecraft.client.gui;

/** The font text widgets are drawn with. */
public class Font {}
