INSERT INTO cocos_simulation (id) VALUES (1);
