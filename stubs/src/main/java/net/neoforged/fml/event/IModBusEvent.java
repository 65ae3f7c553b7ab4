// Stand-in for FML's net.neoforged.fml.event.IModBusEvent (marker: the event is fired on a mod's own bus).
package net.neoforged.fml.event;

public interface IModBusEvent {
}
