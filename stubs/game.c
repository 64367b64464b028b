/* Stand-in for the Cocos2d-x engine's native library "game", which Ntktd loads in its static block. */
void game_stand_in(void) {}
