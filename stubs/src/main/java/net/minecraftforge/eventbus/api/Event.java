// Stand-in for Forge 1.20.1, not Forge itself: only what solvenex and the host call, with plain behaviour.
package net.minecraftforge.eventbus.api;

public class Event {
}
