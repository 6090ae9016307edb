package com.fenvarix.salonessence;

// The home grid's "messages" tile: how the salon may message the client (e-mail, texts, the nearby check-in), that is Settings.
public class Messages extends Settings {
}
