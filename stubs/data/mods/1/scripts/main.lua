-- places the chosen block around the player
local block = 101
