package com.example.pokemongotracker;

public final class R {

    private R() {
    }

    public static final class string {
        public static int app_name = 2131558431;

        private string() {
        }
    }

    public static final class drawable {
        public static int app_logo = 2131165264;
        public static int ic_launcher_background = 2131165300;
        public static int ic_launcher_foreground = 2131165301;
        public static int ic_pokedex_nav = 2131165302;

        private drawable() {
        }
    }

    public static final class style {
        public static int Theme_PokemonGoTracker = 2131624206;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131755008;
        public static int data_extraction_rules = 2131755009;

        private xml() {
        }
    }
}
