// Replacement for the unserved library Nachos (com.hootsuite.nachos), written from the app's calls:
// the settings handed to ChipCreator.configureChip (the app reads none of them, so it holds none).
package com.hootsuite.nachos;

public class ChipConfiguration {
}
