package io.tormera.sdk;

/** Resource ids used by the SDK. */
public final class R {
    private R() {}

    public static final class drawable {
        public static final int close = 2131231042;
        public static final int info = 2131231266;
        public static final int pause = 2131231604;
        public static final int reward = 2131231606;
        public static final int skip = 2131231607;
        public static final int sound = 2131231639;
        public static final int sound_off = 2131231640;

        private drawable() {}
    }

    public static final class plurals {
        public static final int claim_rewards = 2131820546;

        private plurals() {}
    }

    public static final class raw {
        public static final int confetti = 2131886086;
        public static final int confetti_landscape = 2131886087;

        private raw() {}
    }

    public static final class string {
        public static final int claim_reward = 2131951837;
        public static final int claim_reward_online = 2131951838;
        public static final int claim_reward_unavailable_message = 2131951839;
        public static final int claim_reward_unavailable_title = 2131951840;
        public static final int claim_rewards_error_ad_showing = 2131951841;
        public static final int claim_rewards_error_force_closed_by_application = 2131951842;
        public static final int claim_rewards_error_force_closed_by_system = 2131951843;
        public static final int claim_rewards_error_internal_error = 2131951844;
        public static final int claim_rewards_error_no_connection = 2131951845;
        public static final int claim_rewards_error_no_unclaimed_rewards = 2131951846;
        public static final int claim_rewards_error_not_initialized = 2131951847;
        public static final int close_and_lose_reward = 2131951850;
        public static final int continue_watching = 2131951899;
        public static final int device_type = 2131951914;
        public static final int get = 2131952007;
        public static final int init_error_internal_error = 2131952031;
        public static final int init_error_invalid_api_key = 2131952032;
        public static final int install = 2131952033;
        public static final int lose_reward = 2131952047;
        public static final int ok = 2131952237;
        public static final int privacy_first = 2131952248;
        public static final int privacy_last = 2131952249;
        public static final int privacy_policy = 2131952250;
        public static final int privacy_policy_link = 2131952251;
        public static final int show_error_already_showing = 2131952270;
        public static final int show_error_claim_reward_screen_showing = 2131952271;
        public static final int show_error_error_while_showing = 2131952272;
        public static final int show_error_force_closed_by_application = 2131952273;
        public static final int show_error_force_closed_by_system = 2131952274;
        public static final int show_error_internal_error = 2131952275;
        public static final int show_error_media_file_not_found = 2131952276;
        public static final int show_error_media_player_error = 2131952277;
        public static final int show_error_no_ad_available = 2131952278;
        public static final int show_error_not_initialized = 2131952279;
        public static final int show_error_skipped = 2131952280;
        public static final int watch_to_end = 2131952451;
        public static final int welcome_back_online = 2131952453;

        private string() {}
    }
}
