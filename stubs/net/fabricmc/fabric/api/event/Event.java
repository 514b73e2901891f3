// Stand-in for Fabric API's Event: listeners of one launcher run, called in order through invoker().
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.client.main.Main;

public final class Event<T> {
    private final Function<List<T>, T> invokerFactory;

    public Event(Function<List<T>, T> invokerFactory) {
        this.invokerFactory = invokerFactory;
    }

    public void register(T listener) {
        listeners().add(listener);
    }

    public T invoker() {
        return invokerFactory.apply(List.copyOf(listeners()));
    }

    private List<T> listeners() {
        return Main.state(this, ArrayList::new);
    }
}
