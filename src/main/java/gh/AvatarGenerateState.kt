package gh

/** The intro screen's state; the screen has nothing that changes yet. */
class AvatarGenerateState
