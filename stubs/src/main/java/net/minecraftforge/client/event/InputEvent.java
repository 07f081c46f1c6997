// Stand-in for Forge's InputEvent: client input, the use key and mouse buttons.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class InputEvent extends Event {
    public static class InteractionKeyMappingTriggered extends InputEvent {
        private final boolean useItem;

        /**
         * Holds only the use flag; Forge's event also carries the hand and the key mapping.
         */
        public InteractionKeyMappingTriggered(boolean useItem) { this.useItem = useItem; }

        public boolean isUseItem() { return useItem; }
    }

    public static class MouseButton extends InputEvent {
        private final int button;

        public MouseButton(int button) { this.button = button; }

        public int getButton() { return button; }

        public static class Post extends MouseButton {
            public Post(int button) { super(button); }
        }
    }
}
