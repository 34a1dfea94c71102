insert into cad_costdriver (id, allocclass) values (1001, 'COSTCENTER'), (1002, 'COSTOBJECT'), (3001, 'MATERIAL');
insert into bd_period (id, begindate, enddate) values (202612, '2026-12-01', '2026-12-31');
-- material 8001 weighs 1.5 + 0.5, 8002 weighs 3. The last two lines don't count: one expired
-- before the period, the other belongs to another org.
insert into sca_diycostdriver (costdriver, org, manuorg, appnum, effectperiod, costaccount, effectdate, expdate,
    entryentity_matnum, entryentity_entryqty) values
    (3001, 100, 0, 'sca', 202612, 10, '2026-01-01', '2027-12-31', 8001, 1.5),
    (3001, 100, 0, 'sca', 202612, 10, '2026-01-01', '2027-12-31', 8001, 0.5),
    (3001, 100, 0, 'sca', 202612, 10, '2026-01-01', '2027-12-31', 8002, 3),
    (3001, 100, 0, 'sca', 202601, 10, '2025-01-01', '2025-12-31', 8002, 99),
    (3001, 200, 0, 'sca', 202612, 10, '2026-01-01', '2027-12-31', 8001, 99);
