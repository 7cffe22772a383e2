package fh

/** The avatar's gender; [value] is the number the backend takes (avatar/styles?gender=). */
enum class Gender(val value: Int) {
    FEMALE(1),
    MALE(2),
    OTHER(3)
}
