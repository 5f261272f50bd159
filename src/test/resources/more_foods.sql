-- 250 more snacks (FoodGroup 2500), so that the prepared foods span two pages and a search more than 200 rows.
INSERT INTO food (ID, FoodGroup, DescES, DescEN, DescFR, DescPT, DescDE, DescIT, Protein, Energy)
SELECT '9' || LPAD(X, 4, '0'), 2500, 'Aperitivo de prueba ' || X, 'Test snack ' || X, 'Snack test ' || X,
       'Salgadinho teste ' || X, 'Testsnack ' || X, 'Snack di prova ' || X, X / 10.0, 400 + X
FROM SYSTEM_RANGE(1, 250);
